/*
 * Stores discovered include paths and macro symbols for one project in insertion-ordered maps and
 * exposes them through the discovered path info interfaces. getIncludePaths and getSymbols build
 * fresh results from the maps, skipping paths flagged as excluded; storeDiscoveryInfo merges new
 * results in. Java serialization writes only those derived results, so a round trip keeps the
 * active paths and symbols but drops excluded paths and the project.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerprovider;

import com.qualcomm.ide.ui.IDEUIPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;

public class ToolsetPathInfo implements IDiscoveredPathManager.IDiscoveredPathInfo, IToolsetPathInfo,
    IDiscoveredPathManager.IDiscoveredScannerInfoSerializable, Serializable {

  private static final long serialVersionUID = 965492527319798549L;
  
	// path -> true if the path is excluded from the include paths
	private LinkedHashMap<String, Boolean> discoveredPaths;
	private LinkedHashMap<String, String> discoveredSymbols;

	IProject project;

	public ToolsetPathInfo(IProject project) {
		this.project = project;
		discoveredPaths = new LinkedHashMap<String, Boolean>();
		discoveredSymbols = new LinkedHashMap<String,String>();
	}

  /**
   * Identifies the collector by the plugin bundle's symbolic name.
   */
  public String getCollectorId() {
  	Bundle bundle = IDEUIPlugin.getDefault().getBundle();
  	return bundle.getSymbolicName();
  }

  public IProject getProject() {
  	return project;
  }

  /**
   * Keeps the given map itself, so later changes by the caller are seen here.
   */
  public void setDiscoveredPaths(LinkedHashMap<String, Boolean> paths) {
  	discoveredPaths = paths;
  }

  public void setDiscoveredSymbols(LinkedHashMap<String, String> syms) {
  	discoveredSymbols = syms;
  }
  
  public Map<String, Boolean> getDiscoveredPaths() {
  	return discoveredPaths;
  }

  public Map<String, String> getDiscoveredSymbols() {
  	return discoveredSymbols;
  }

  public IPath[] getIncludePaths() {
  	List<Path> retPaths = new ArrayList<Path>();
		Set<String> paths = discoveredPaths.keySet();
		for(String path:paths) {
			Boolean excluded = discoveredPaths.get(path);
			// A null or FALSE flag counts as included.
			if (excluded != null && excluded.booleanValue()) {
				continue;
			}
			retPaths.add(new Path(path));
		}
	
		return retPaths.toArray(new IPath[retPaths.size()]);
  }

  public Map<String, String> getSymbols() {
  	// Copied into a HashMap, so the returned order does not follow discovery order, and changes to
  	// the result leave this object untouched.
  	Map<String, String> retSymbols = new HashMap<String, String>();
		Set<String> keys =  discoveredSymbols.keySet();
		for(String key : keys) {
			String value = discoveredSymbols.get(key);
			retSymbols.put(key,value);
		}
	
		return retSymbols;
  }

  /**
   * The object serves as its own serializable form.
   */
  public IDiscoveredPathManager.IDiscoveredScannerInfoSerializable getSerializable() {
  	return this;
  }

  public void serialize(Element collectorElem) {
  }

  public void deserialize(Element collectorElem) {
  }
  
  /**
   * Layout: path count, each path as an OS string, symbol count, then key and value per symbol;
   * readObject reads them back in exactly this order.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
  	
  	IPath[] includepaths = getIncludePaths();
  	oos.writeObject(Integer.valueOf(includepaths.length));
		for (IPath incpath : includepaths) {
			oos.writeObject(incpath.toOSString());
  	}
  	
  	Map<String, String> retSymbols = getSymbols();
  	oos.writeObject(Integer.valueOf(retSymbols.size()));
  	Set<String> keys = retSymbols.keySet();
		for(String key : keys) {
			String value = retSymbols.get(key);
			oos.writeObject(key);
			oos.writeObject(value);
		}
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
  	discoveredPaths = new LinkedHashMap<String, Boolean>();
  	discoveredSymbols = new LinkedHashMap<String, String>();
  	int numPaths = ((Integer) ois.readObject()).intValue();
  	String[] incPaths = new String[numPaths];

  	for (int i = 0; i < numPaths; i++) {
  		incPaths[i] = (String) ois.readObject();
  		// Every path read back is marked as not excluded.
  		discoveredPaths.put(incPaths[i], Boolean.FALSE);
  	}

  	int numSymbols = ((Integer) ois.readObject()).intValue();
  	for (int i = 0; i < numSymbols; i++) { 
  		String key = (String) ois.readObject();
  		String value = (String) ois.readObject();
  		discoveredSymbols.put(key, value);
  	}
  }
  
  /**
   * Existing keys are overwritten, so a path stored here becomes included again and a symbol takes
   * the new value.
   */
  public void storeDiscoveryInfo(IPath[] incPaths, Map<String, String > discSymbols) {
  	for (IPath incpath : incPaths) {
  		discoveredPaths.put(incpath.toOSString(), Boolean.FALSE);
  	}

  	Set<String> keys = discSymbols.keySet();
  	for (String key : keys) { 
			String value = discSymbols.get(key);
			discoveredSymbols.put(key, value);
  	}
  }
}
