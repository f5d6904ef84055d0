/*
 * Runs the configured compiler command for a project to print its built-in specs, and turns that
 * output into include paths and macro definitions for a scanner info collector. invokeProvider
 * substitutes placeholders in the run arguments, starts the command with an adjusted environment,
 * and routes its output through a ToolsetOutputSniffer into a ToolsetSIParser. Closing the sniffer
 * streams makes the parser contribute its lists. Failures are written to a hidden console, and
 * subclasses can change the arguments by overriding prepareArguments or getCommandLineOptions.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerprovider;

import com.qualcomm.ide.ui.DiscoveryMessages;
import com.qualcomm.ide.ui.IDEUIPlugin;
import com.qualcomm.ide.ui.toolset.internal.scannerparser.ToolsetOutputSniffer;
import com.qualcomm.ide.ui.toolset.internal.scannerparser.ToolsetSIParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeBuilderUtil;
import org.eclipse.cdt.make.core.scannerconfig.IExternalScannerInfoProvider;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.utils.CommandLineUtil;
import org.eclipse.cdt.utils.PathUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("deprecation")
public abstract class ToolsetSIProvider implements IExternalScannerInfoProvider {

  private String scannerProviderId;
  private IScannerConfigBuilderInfo2 scannerBuildInfo;

  private static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
  private static final String LANG_ENV_VAR = "LANG"; //$NON-NLS-1$
  private static final String PATH_ENV = "PATH";  //$NON-NLS-1$

  private IPath compilerCommandForSpecRun;
  private String[] argumentsForSpecRun;
  
  private IPath currentWorkingDirectory;

  protected IProject project;
  
  @SuppressWarnings("deprecation")
  public boolean invokeProvider(
      IProgressMonitor monitor, 
      IResource resource, 
      String providerId,
      IScannerConfigBuilderInfo2 buildInfo, 
      IScannerInfoCollector collector)
  {
    // Passes no context and no environment, so getEnvMap falls back to the launcher environment.
    return invokeProvider(monitor, resource, null, providerId, buildInfo, collector, null);
  }    

  @SuppressWarnings({ "deprecation", "rawtypes" })
  public boolean invokeProvider(
      IProgressMonitor monitor, 
      IResource resource, 
      InfoContext context,
      String providerId, 
      IScannerConfigBuilderInfo2 buildInfo, 
      IScannerInfoCollector collector,
      Properties env)
  {
    // Kept in fields because getCommandLineOptions reads them later in this call.
    scannerProviderId = providerId;
    scannerBuildInfo = buildInfo;
    
    try {
      currentWorkingDirectory = resource.getProject().getLocation();
      
      compilerCommandForSpecRun = new Path(buildInfo.getProviderRunCommand(providerId));
      argumentsForSpecRun = CommandLineUtil.argumentsToArray(buildInfo.getProviderRunArguments(providerId));

      String targetFile = "dummy"; //$NON-NLS-1$

      project = resource.getProject();
      // The C++ nature is checked first, so a project with both natures uses specs.cpp; with
      // neither, the file name stays dummy.
      if(project.hasNature(CCProjectNature.CC_NATURE_ID))
        targetFile = "specs.cpp"; //$NON-NLS-1$
      else if(project.hasNature(CProjectNature.C_NATURE_ID))
        targetFile = "specs.c"; //$NON-NLS-1$
      
      // Replaces both placeholders in every argument: for a C project, "-E ${specs_file}" becomes
      // "-E specs.c".
      for(int i = 0; i < argumentsForSpecRun.length; i++)
      {
        argumentsForSpecRun[i] = argumentsForSpecRun[i].replaceAll("\\$\\{plugin_state_location\\}", IDEUIPlugin.getDefault().getStateLocation().toString()); //$NON-NLS-1$
        argumentsForSpecRun[i] = argumentsForSpecRun[i].replaceAll("\\$\\{specs_file\\}", targetFile); //$NON-NLS-1$
      }

      if (monitor == null)
        monitor = new NullProgressMonitor();
        
      monitor.beginTask(DiscoveryMessages.ExternalScannerInfoProvider_Reading_Specs, 100);

      IConsole console = CCorePlugin.getDefault().getConsole("com.qualcomm.ide.ui.console.hidden"); //$NON-NLS-1$
      console.start(project);
      
      OutputStream cos = console.getOutputStream();
		  // Both streams come from getOutputStream, so command output and error text land in the
		  // same console stream.
		  OutputStream ces = console.getOutputStream();

      monitor.subTask(DiscoveryMessages.ExternalScannerInfoProvider_Reading_Specs);
      String errMsg = null;
      ICommandLauncher launcher = new CommandLauncher();
      launcher.setProject(project);
      launcher.showCommand(true);

      String[] commandLineOptions = getCommandLineOptions();
      // The raw argument string, used only in progress and error messages, not for the launch.
      String params = buildInfo.getProviderRunArguments(providerId);

      monitor.subTask(DiscoveryMessages.ExternalScannerInfoProvider_Invoking_Command + compilerCommandForSpecRun.toOSString() + params);

      IScannerInfoConsoleParser hexagonConsoleParser = new ToolsetSIParser();
      
      IPath buildDirectory = MakeBuilderUtil.getBuildDirectory(project, MakeBuilder.BUILDER_ID);      
      
      // The collector passed in here receives the parsed lists when the parser shuts down;
      // ToolsetSIParser does not keep the working directory.
      hexagonConsoleParser.startup(project, buildDirectory, collector, null);

		  ToolsetOutputSniffer hexSniff = new ToolsetOutputSniffer(hexagonConsoleParser, cos, ces);
		  OutputStream consoleOut = (hexSniff == null) ? cos : hexSniff.newOutputStream();
		  OutputStream consoleErr = (hexSniff == null) ? cos : hexSniff.newErrorStream();

		  String[] envs = setEnvironment(launcher, env);
		  
		  Process proc = launcher.execute(compilerCommandForSpecRun, commandLineOptions, envs, currentWorkingDirectory, monitor);
      if (proc == null) {
		    errMsg = launcher.getErrorMessage();
      }
		  else {
				try {
					// Closing standard input gives the command end of input instead of leaving it
					// waiting for more.
					proc.getOutputStream().close();
        } catch (IOException e) { }
        
			  // Copies the process output into the sniffer streams, which parse it line by line as
			  // it arrives.
			  if (launcher.waitAndRead(consoleOut, consoleErr, new SubProgressMonitor(monitor, 0)) != ICommandLauncher.OK) {
          errMsg = launcher.getErrorMessage();
        }
        
			  monitor.subTask(DiscoveryMessages.ExternalScannerInfoProvider_Parsing_Output);
      }
      
      if (errMsg != null) {
	      String program = compilerCommandForSpecRun.toString();
	        // Error text also goes through the sniffer, so the parser sees it as lines too.
	        consoleErr.write((DiscoveryMessages.ExternalScannerInfoProvider_Error_Prefix + DiscoveryMessages.ExternalScannerInfoProvider_Provider_Error + program + params + NEWLINE).getBytes());
		      consoleErr.flush();
		      	
        Properties envMap = getEnvMap(launcher, env);
        // PATH from the launch environment wins, and the IDE's own PATH is the fallback; it is
        // used only to explain the failure.
        String envPath = envMap.getProperty(PATH_ENV);
        if (envPath == null) {
          envPath = System.getenv(PATH_ENV);
        }
		      
		      // An absolute command needs no lookup; a relative one that is not found on PATH gets
		      // an extra message.
		      if (!compilerCommandForSpecRun.isAbsolute()) {
	          if (PathUtil.findProgramLocation(program, envPath) == null) {
	            consoleErr.write((DiscoveryMessages.ExternalScannerInfoProvider_Error_Prefix + DiscoveryMessages.ExternalScannerInfoProvider_Program_Not_In_Path + program + NEWLINE).getBytes());
          }
        }
		      
		      consoleErr.write(errMsg.getBytes());
		      consoleErr.write((PATH_ENV + "=[" + envPath + "]" + NEWLINE).getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		      consoleErr.flush();

		      monitor.subTask(DiscoveryMessages.ExternalScannerInfoProvider_Creating_Markers);
	    }
	
	    // Each close flushes the last unfinished line and calls shutdown on the parser, so the
	    // collector receives the lists once per stream.
	    consoleOut.close();
	    consoleErr.close();
	    
	    cos.close();
	    ces.close();

      return true;
    } catch (IOException e) {
      // Errors are shown in a dialog, and the method still returns true.
      MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e.getMessage()); //$NON-NLS-1$
    } catch (CoreException e) {
      MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e.getMessage()); //$NON-NLS-1$
    } finally {
      // The null check covers an exception thrown before the fallback monitor was assigned.
      if (monitor != null)
        monitor.done();
    }
    return true;
  }

  protected String[] getCommandLineOptions() {
    // Relies on fields set by invokeProvider, so it must run during or after that call.
    return prepareArguments(scannerBuildInfo.isUseDefaultProviderCommand(scannerProviderId));
  }

  @SuppressWarnings("unused")
  protected String[] prepareArguments(boolean isDefaultCommand) {
    // Ignores the flag and returns the already substituted arguments.
    return argumentsForSpecRun;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected Properties getEnvMap(ICommandLauncher launcher, Properties initialEnv) {
    // A given Properties object is changed in place rather than copied.
    Properties props = (initialEnv != null) ? initialEnv : launcher.getEnvironment();
    if (currentWorkingDirectory != null) {
      props.put("CWD", currentWorkingDirectory.toOSString()); //$NON-NLS-1$
      props.put("PWD", currentWorkingDirectory.toOSString()); //$NON-NLS-1$
    }
    
    // LANG is replaced only when already set and is never added; ToolsetSIParser matches English
    // marker phrases such as "End of search list.".
    if (props.containsKey(LANG_ENV_VAR)) {
      props.put(LANG_ENV_VAR, "en_US.UTF-8"); //$NON-NLS-1$
    }

    return props;
  }

  @SuppressWarnings({ "deprecation", "rawtypes" })
  protected String[] setEnvironment(ICommandLauncher launcher, Properties initialEnv) {
    Properties props = getEnvMap(launcher, initialEnv);
    String[] env = null;
    
    ArrayList<String> envList = new ArrayList<String>();
    // propertyNames includes default values, and each entry becomes KEY=VALUE for the launcher.
    Enumeration names = props.propertyNames();
    if (names != null) {
      String key;
      while (names.hasMoreElements()) {
        key = (String) names.nextElement();
        envList.add(key + "=" + props.getProperty(key)); //$NON-NLS-1$
      }          
      env = envList.toArray(new String[envList.size()]);
    }
    
    return env;
  }
}
