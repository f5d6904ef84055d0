/*
 * Collects include paths and symbol definitions discovered for a project and language, and merges
 * them into a path-info object cached per InfoContext in a static map shared by all collectors. It
 * then passes that object to the CDT discovery manager and stores it as project properties named
 * "SystemIncludePaths_<language>" and "SystemSymbols_<language>". On first use for a context, the
 * cached object is rebuilt from those properties. Subclasses fill discoveredScannerInfo and
 * implement property lookup and storage. Call setInfoContext before updateScannerConfiguration or
 * createPathInfoObject, because both read the context's language.
 */
package com.qualcomm.ide.ui.toolset.internal.scannercollector;

import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.core.properties.ProjectProperty;
import com.qualcomm.ide.ui.DiscoveryMessages;
import com.qualcomm.ide.ui.IDEUIPlugin;
import com.qualcomm.ide.ui.toolset.internal.scannerprovider.IToolsetPathInfo;
import com.qualcomm.ide.ui.toolset.internal.scannerprovider.ToolsetPathInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public abstract class AbstractToolsetSICollector implements
			IScannerInfoCollector3  {


		protected IProject fProject;
		private InfoContext fContext;
		/**
		 * Shared across every instance and keyed by context, so collectors for the same context
		 * read and write one path-info object; the synchronized wrapper locks each single get or
		 * put.
		 */
		private static Map<InfoContext, IDiscoveredPathManager.IDiscoveredPathInfo> fDiscoveredPathInfoList = Collections.synchronizedMap(new HashMap<InfoContext, IDiscoveredPathManager.IDiscoveredPathInfo>());
	 
		/**
		 * Keyed by info type; the merge reads only the INCLUDE_PATHS and SYMBOL_DEFINITIONS lists.
		 */
		protected Map<ScannerInfoTypes,List<String>> discoveredScannerInfo = new HashMap<ScannerInfoTypes,List<String>>();
		/**
		 * Subclasses to extend and apply discovered scanner info to the build
		 * info object for this resource.
		 * 
		 * @param resource
		 *            the resource that discovered scanner info applies to
		 * @param resourceInfos
		 *            the map to set scanner info into
		 */
		public abstract void contributeToScannerConfig(Object resource,
				Map resourceInfos);

		/**
		 * Any processing that is appropriate to perform on the collected scanner
		 * info should be done here. When completed the collected info should be
		 * passed to the discovery mgr for the context provided by calls
		 * on {@link #setProject} or {@link #setInfoContext}.
		 * 
		 * @param monitor
		 */
		public synchronized void updateScannerConfiguration(
				IProgressMonitor monitor) throws CoreException {
			IProgressMonitor progress = monitor;
			if (progress == null)
				progress = new NullProgressMonitor();

			// Either the cached object or one freshly restored from properties; the merge runs
			// only if it is an IToolsetPathInfo.
			IDiscoveredPathManager.IDiscoveredPathInfo pathInfo = createPathInfoObject();
			progress.beginTask(
					DiscoveryMessages.ScannerInfoCollector_Processing, 100);
			// The discovery manager is updated only when the merge took at least one include path
			// or named symbol; otherwise progress stays at 0 until done().
			if (pathInfo instanceof IToolsetPathInfo && (mergeDiscoveredScannerInfo((IToolsetPathInfo) pathInfo))) {
				progress.worked(50); // 50%
				progress
						.subTask(DiscoveryMessages.ScannerInfoCollector_Updating + fProject.getName());

				// The delta holds only the project, so the update applies to the whole project.
				List<IResource> resourceDelta = new ArrayList<IResource>(1);
				resourceDelta.add(fProject);
				MakeCorePlugin.getDefault().getDiscoveryManager()
						.updateDiscoveredInfo(
								fContext, pathInfo,
								false,
								resourceDelta);
				progress.worked(50); // 100%
			}
			// Saving runs even when nothing merged, and the IOException is rewrapped so callers
			// only handle CoreException.
			try{
				SaveDiscoveredInfo();
			}catch(IOException ioEx){
				throw new CoreException(new Status(IStatus.ERROR,IDEUIPlugin.PLUGIN_ID,ioEx.getMessage()));
			}
			progress.done();
		}

		/**
		 * Stores the discovered symbols and include paths as project properties
		 */
		public void SaveDiscoveredInfo() throws IOException{
			// Nothing is saved without a context or with an empty cache; the cached object read
			// here is the one the merge just wrote into.
			if(fContext != null && fDiscoveredPathInfoList.size()>0){
				IDiscoveredPathManager.IDiscoveredPathInfo pathInfo = 
					fDiscoveredPathInfoList.get(fContext);
				if(pathInfo != null){
					// Spaces become '+', so a language named "My Lang" gives the key
					// "SystemIncludePaths_My+Lang".
					String langName = fContext.getLanguage().getName().replace(" ","+");
					IPath[] paths = pathInfo.getIncludePaths();
					if(paths.length >0){
						String[] strPaths = new String[paths.length];
						int index=0;
						for(IPath path:paths){
							strPaths[index++] = path.toOSString();
						}
						IProjectProperty pathProperty = new ProjectProperty("SystemIncludePaths_" + langName,strPaths);
						setProperty(fProject,pathProperty);
					}
					Map<String,String> symbols = pathInfo.getSymbols();
					if(symbols.size() > 0){
						String[] strSymbols = new String[symbols.size()];
						Set<String> keys = symbols.keySet();
						int index=0;
						for(String key:keys){
							// Each entry is written as "name=value", for example DEBUG with value
							// "1" gives "DEBUG=1", and an empty value gives "DEBUG=".
							strSymbols[index++] = key+"=" + symbols.get(key);
						}
						IProjectProperty symbolProperty = new ProjectProperty("SystemSymbols_"+langName,strSymbols);
						setProperty(fProject,symbolProperty);
					}
				}
			}
		}
		
		/**
		 *  merge discovered scanner info to the pathInfo object provided.
		 */
		private boolean mergeDiscoveredScannerInfo(IToolsetPathInfo pathInfo) {
			// bReturn covers both sections, while bModified is reset at the symbols section so
			// each setter fires only for its own list.
			boolean bReturn = false;
			boolean bModified = false;

			List<String> includePathsDiscovered = discoveredScannerInfo.get(ScannerInfoTypes.INCLUDE_PATHS);
			if (includePathsDiscovered != null && includePathsDiscovered.size() > 0) {
				// The map is built only from this discovery, so it replaces the earlier paths;
				// LinkedHashMap keeps discovery order and collapses duplicates into the first
				// position.
				LinkedHashMap<String, Boolean> newIncludePaths = new LinkedHashMap<String, Boolean>();
				Iterator<String> iterator = includePathsDiscovered.iterator();
				while (iterator.hasNext()) {
					String inc = iterator
							.next();
					// If include is not already in newIncludePaths,
		        	// add it and set modified flag to true
		        	Boolean active = newIncludePaths.get(inc);
		        	// Entries put here are always FALSE, so this test passes for every item and
		        	// any non-empty list makes the method return true.
		        	if (active == null || !active.booleanValue()) {
		        		bReturn = true;
		        		bModified = true;
		        		newIncludePaths.put(inc, Boolean.FALSE);
		        	}
				}
				if (bModified)
					pathInfo.setDiscoveredPaths(newIncludePaths);
			}

			
			bModified = false;
			List<String> symbolsDiscovered = discoveredScannerInfo.get(ScannerInfoTypes.SYMBOL_DEFINITIONS);
			if (symbolsDiscovered != null && symbolsDiscovered.size() > 0) {
				LinkedHashMap<String,String> newSymbols=new LinkedHashMap<String,String>();
				
			    Iterator<String> iterator = symbolsDiscovered.iterator();
				while(iterator.hasNext()) {
					String sym = iterator.next();
					// Splits at the first '=', so "A=1=2" gives name "A" and value "1=2"; a blank
					// entry without '=' gives a null name and is skipped.
					String symbolName = getSymbolName(sym);
					String symbolValue = getSymbolValue(sym);
					
					if(symbolName!=null){ 
					     bReturn = true;
					     bModified = true;
                         // A repeated name overwrites the earlier value but keeps its first
                         // insertion position.
                         newSymbols.put(symbolName,symbolValue);
					}
				}
				if (bModified)
					pathInfo.setDiscoveredSymbols(newSymbols);
			}
			return bReturn;	
		}
		
		/** get the symbol value from symbol string in the format sym[=Value]
		*/
		private String getSymbolValue(String sym) {
			String tmp=null;
			int startIndex = sym.indexOf("=");
			// A non-blank entry without '=' gets an empty value; a blank one falls through,
			// substring(0) returns it whole, and the trim check below turns it into "".
			if(startIndex==-1 && sym.trim().length()>0)
				return "";
			tmp = sym.substring(startIndex+1,sym.length());
			if(tmp==null || tmp.trim().length()==0)
				tmp= "";
			
			return tmp;
		}

		/** get the symbol name from symbol string in the format symbol[=Value]
		 */
		private String getSymbolName(String sym) {
			int startIndex = sym.indexOf("=");
			if(startIndex==-1)
				return sym.trim().length()==0 ? null : sym;
			// The name is not trimmed here, so surrounding spaces before '=' stay part of it.
			return sym.substring(0,startIndex);
		}

		/**
		 * Returns the path info cached for the current context, creating it
		 * from the stored project properties if needed.
		 */
		public IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject() {
			// The first call for a context builds and caches an object even when no properties
			// exist, so later calls return the same instance.
			IDiscoveredPathManager.IDiscoveredPathInfo pathInfo = fDiscoveredPathInfoList.get(fContext);
			IProjectProperty property;
			if(pathInfo == null){
				pathInfo = new ToolsetPathInfo(fProject);
				
				String langName = fContext.getLanguage().getName().replace(" ","+");
				// Include paths are read inside this branch too, so they are restored only when
				// the symbols property is available.
				if(isPropertyAvailable(fProject,
						"SystemSymbols_" + langName)){
					property = getProperty(
							fProject,
							"SystemSymbols_" + langName);
					if (property != null && property.getValue() instanceof String[]) {
						LinkedHashMap<String, String> symbols = new LinkedHashMap<String, String>();
						for (String sym : (String[])property.getValue()) {
							if (sym != null) {
								// Entries are read in the "name=value" form SaveDiscoveredInfo
								// writes and are split at the first '='.
								int equalIndex = sym.indexOf("=");
								symbols.put(
										sym.substring(0, equalIndex),
										sym.substring(equalIndex + 1));
							}
						}
						((ToolsetPathInfo)pathInfo).setDiscoveredSymbols(symbols);
					}
					property = getProperty(
							fProject,
							"SystemIncludePaths_" + langName);
					if(property!=null && property.getValue() instanceof String[]){
						LinkedHashMap<String, Boolean> paths=new LinkedHashMap<String,Boolean>();
						for (String path : (String[])property.getValue()) {
							// Restored paths get FALSE, the same flag the merge assigns to newly
							// discovered paths.
							if (path != null)
								paths.put(path, false);
						}
						((ToolsetPathInfo)pathInfo).setDiscoveredPaths(paths);
					}
				}
				fDiscoveredPathInfoList.put(fContext, pathInfo);
			}
						
			return pathInfo;
		}

		public abstract IProjectProperty getProperty(IProject project, String name);

		public abstract boolean isPropertyAvailable(IProject project, String name);
		
		public abstract void setProperty(IProject project, IProjectProperty property);
		

		/**
		 * The resource argument is ignored; a type never collected gives null.
		 */
		public List getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
			if (discoveredScannerInfo == null) {
				return null;
			}
			return discoveredScannerInfo.get(type);
		}

		public void setProject(IProject project) {
			fProject = project;
		}

		public void setInfoContext(InfoContext context) {
			// The project is taken from the context, whereas setProject alone leaves the context
			// unset.
			fProject = context.getProject();
			fContext = context;
		}

	}
