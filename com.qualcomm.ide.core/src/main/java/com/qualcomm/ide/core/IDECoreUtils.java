package com.qualcomm.ide.core;

import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.exceptions.ProcessException;
import com.qualcomm.ide.core.processes.OutputSniffer;
import com.qualcomm.ide.core.processes.STDOUTErrorParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class containing common utility methods for use in IDE
 * 
 */
public class IDECoreUtils {

	public static String osName = null;
	
	public static String osArch = null;
	
	public static String osVers = null;

	public static String PROJECT_FILE_READ_ONLY = IDECoreMessages.IDECoreUtils_PROJECT_FILE_IS_READ_ONLY;
	
	/**
	 * set the value for one or more options in the specified project.  Handles concatenation 
	 * of string lists (ie lib path lists, include paths, etc)
	 * 
	 * @param project  project handle	
	 * @param optionId  The base Id of the option to set.  Conforms to matching with regular expressions
	 * @param value  the new value of the option
	 * @param path  not used
	 * @param reference_removed  indicates whether the value is being removed
	 * @param startswith  boolean indicating whether this is to be a comparison based on "startsWith"
	 * @return  boolean indicating whether or not the option was modified.
	 * @throws BuildException
	 * @throws ProcessFailureException
	 */
	public static boolean setOptionValue(IProject project, String optionId, String[] value, 
			String path, boolean reference_removed, boolean startswith) throws BuildException, ProcessFailureException {
		// set the option value at all levels: project-wide, tool level, etc..
		boolean modified = false;
		
		// Every configuration is visited, and within each the tool chain and then each tool, so
		// the same option id set at several levels is updated everywhere; the result is true if
		// any level matched.
		IConfiguration[] configs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		for (IConfiguration config : configs) {
			IToolChain tc = config.getToolChain();
			modified |= setOptionForConfig(optionId, value, config, tc.getOptions(), tc, reference_removed, startswith);
			ITool[] tools = config.getTools();
			for (ITool tool : tools) {
				modified |= setOptionForConfig(optionId, value, config, tool.getOptions(), tool, reference_removed, startswith);
			}
		}
		return modified;
	}
	
	/**
	 * Takes the passed in regex optionID and parses it into the given configuration 
	 * 
	 * @param optionId  The base Id of the option to set.  Conforms to matching with regular expressions
	 * @param value  The value of the option <b>NOTE</b> this can be an array of strings.
	 * @param config  The configuration to parse
	 * @param options
	 * @param holder
	 * @param refRemoved  indicates if this option is being removed.
	 * @param startswith  boolean indicating whether this should be a "startswith" match
	 * @return  boolean indicating whether the configuration was modified
	 * @throws BuildException
	 */
	private static boolean setOptionForConfig(String optionId, String[] value,
			IConfiguration config, IOption[] options, IHoldsOptions holder, boolean refRemoved, boolean startswith) 
					throws BuildException {
		boolean modified = false;
		String valString = "";  //$NON-NLS-1$
		String idString = optionId.toLowerCase();
		for (IOption option : options) {	
			String baseId = option.getBaseId();
			String lcBaseId = baseId.toLowerCase();					
			// Both the option id and the pattern are lower-cased, and String.matches must match
			// the whole id, so a pattern naming only part of an id needs ".*" around it. Every
			// matching option is updated, not just the first.
			if (lcBaseId.matches(idString)) {
				switch (option.getValueType()) {
				case IOption.BOOLEAN: {
					// Only "true" in any letter case gives true; every other text gives false.
					ManagedBuildManager.setOption(config, holder, option, Boolean.valueOf(value[0]).booleanValue());
					modified = true;
					break;
				}
				case IOption.ENUMERATED: {
					ManagedBuildManager.setOption(config, holder, option, option.getEnumeratedId(value[0]));
					modified = true;
					break;
				}
				case IOption.STRING: {
					String baseval = option.getStringValue();
					valString = "";  //$NON-NLS-1$
					if (!refRemoved) {
						// When adding, an empty value becomes just the new text; text already
						// found anywhere in the value, even inside a longer word, leaves it
						// unchanged; otherwise it is appended after a space. Example: "-g" plus
						// "-O2" gives "-g -O2".
						if (baseval.equals("")) {  //$NON-NLS-1$
							valString = value[0];
						} else if (baseval.contains(value[0])) {
							valString = baseval;
						} else {
							valString=baseval+" "+value[0];   //$NON-NLS-1$
						}
						
						ManagedBuildManager.setOption(config, holder, option, valString);
						modified = true;
					} else {
						// The form with a trailing space is tried first so the separating space is
						// removed too. Example: "-O2 -g" minus "-O2" gives "-g".
						if (baseval.contains(value[0]+" ")) { //$NON-NLS-1$
							valString = baseval.replace(value[0]+" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
						} else if (baseval.contains(value[0])) {
							valString = baseval.replace(value[0], ""); //$NON-NLS-1$
						} else {
							valString = baseval;
						}
						ManagedBuildManager.setOption(config, holder, option, valString);
						modified = true;
					}
					break;
				}
				case IOption.STRING_LIST: 
				case IOption.INCLUDE_PATH: 
				case IOption.PREPROCESSOR_SYMBOLS: 
				case IOption.LIBRARIES:
				case IOption.OBJECTS:
				case IOption.INCLUDE_FILES:
				case IOption.LIBRARY_PATHS: 
				case IOption.LIBRARY_FILES:
				case IOption.MACRO_FILES: {
					// For list types the whole value array is appended, but only value[0] is
					// checked for a duplicate. An empty value array fails here and in every other
					// branch that reads value[0].
					List<String> baseval = (List<String>)option.getValue();
					if (!refRemoved) {
						String[] old = baseval.toArray(new String[baseval.size()]);					

						String[] newVal = IDECoreUtils.concat(old, value);
						if (!baseval.contains(value[0])) {  // avoid duplicate options
							ManagedBuildManager.setOption(config, holder, option, newVal);
						}
					} else {
						if (!startswith) {
							if (baseval.contains(value[0])) {
								baseval.remove(value[0]);
							}
						} else {
							for (int i = 0; i < baseval.size(); i++) {
								final String orig = baseval.get(i);							
								// A prefix match removes every entry that starts with value[0].
								if (orig.startsWith(value[0])) {
									baseval.remove(orig);
									// Stepping back re-checks index i, which now holds the element
									// that followed the removed one.
									i--;
								}
							}
						}
						String[] newVal = baseval.toArray(new String[baseval.size()]);
						ManagedBuildManager.setOption(config, holder, option, newVal);

					}
					// This is reported as modified even when the duplicate check skipped the set.
					modified = true;
					break;
				}

				default: {
					// unimplemented value type
					break;
				}
				}
			}
		}
		return modified;
	}

	
	/**
	 * Get the option specified by the passedin option ID.  Parses option IDs by a set 
	 * hierarchical structure.	
	 * 
	 * @param projectHandle
	 * @param optionBaseId  the basis Id of the option desired.  <b>Note</b> This is passed into the utility method
	 * as a regular expression.
	 * @return  String array of the values present by the given option ID.
	 * @throws BuildException
	 * @throws ProcessFailureException
	 */
	public static String[] getOptionValue(IProject projectHandle, String optionBaseId) throws BuildException, ProcessFailureException {
		// get the option value at all levels: project-wide, tool level, etc..
		IConfiguration[] configs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		String[] retVal = null;
		for (IConfiguration config : configs) {
			IToolChain tc = config.getToolChain();
			// Values from every configuration and tool are joined in order, and duplicates are
			// kept. The result is null only when the project has no configurations, because
			// getOptionForConfig never returns null.
			retVal = concat(retVal, getOptionForConfig(optionBaseId, config, tc.getOptions(), tc));
			ITool[] tools = config.getTools();
			for (ITool tool : tools) {
				retVal = concat(retVal, getOptionForConfig(optionBaseId, config, tool.getOptions(), tool)); 
			}
		}
		return retVal;
	}
	
	/**
	 * Method to provide option Id matching with regular expression support.  Intended for use by 
	 * <code>getOptionValue</code>.
	 * @param optionBaseId
	 * @param config
	 * @param options
	 * @param holder
	 * @return  the values of the first matching option, or an empty array if none matches
	 * @throws BuildException  if the matching option has an unsupported value type
	 */
	private static String[] getOptionForConfig(String optionBaseId,
			IConfiguration config, IOption[] options, IHoldsOptions holder) throws BuildException {
		String idString = optionBaseId.toLowerCase();
		for (IOption option : options) {
			String baseId = option.getBaseId();
			String lcBaseId = baseId.toLowerCase();
			// Only the first matching option in this holder is read. A match whose type has no
			// case here, such as BOOLEAN, throws instead of being skipped.
			if (lcBaseId.matches(idString)) {
				switch (option.getValueType()) {
				case IOption.ENUMERATED: {
					return new String[] {option.getEnumName((String) option.getValue())};
				}
				case IOption.STRING: {
					return new String[]{option.getStringValue()};
				}
				case IOption.STRING_LIST: {
					return option.getStringListValue();
				}
				case IOption.INCLUDE_PATH: {
					return option.getIncludePaths();
				}
				case IOption.PREPROCESSOR_SYMBOLS: {
					return option.getDefinedSymbols();
				}
				case IOption.LIBRARIES: {
					return option.getLibraries();
				}
				case IOption.OBJECTS: {
					return option.getUserObjects();
				}
				case IOption.LIBRARY_PATHS: {
					return option.getLibraryPaths();
				}
				case IOption.LIBRARY_FILES: {
					return option.getLibraryFiles();
				}
				default: {
					throw new org.eclipse.cdt.managedbuilder.core.BuildException(IDECoreMessages.IDECoreUtils_Unsupported_Option_Type);
				}
				}
			}
		}
		return new String[] {};
	}
	
	/**
	 * Run a system command.  Will timeout after a given number of seconds.  This is done through 
	 * ProcessBuilder.
	 * @param command  the command array to execute
	 * @param timeOutSeconds  the number of seconds allowed for the running of the operation
	 * @return  TimedProcess object with all necessary sequence data
	 * @throws CoreException
	 */
	public static TimedProcess runCommand_timeout(String[] command, int timeOutSeconds) throws CoreException {
		List<String> cmd = new ArrayList<String>();
		for (String comm : command) {
			cmd.add(comm);
		}
		// "./" resolves against the working directory of the running IDE process.
		return runCommand_timeout(cmd, "./", timeOutSeconds); //$NON-NLS-1$
	}
	
	/** 
	 * overload of <code>runCommand_timeout</code> to provide <code>String</code> function 
	 * @param command  the command array, as a <code>List</code>, to execute with each arg being a separate String
	 * @param wd  the working directory for execution
	 * @param timeOutSeconds  the number of seconds allowed for the running of the operation
	 * @return  TimedProcess object with all necessary sequence data
	 * @throws CoreException
	 */
	public static TimedProcess runCommand_timeout(List<String> command, String wd, int timeOutSeconds) throws CoreException {
		return runCommand_timeout(command, wd, null, timeOutSeconds);
	}
	
	/** 
	 * overload of <code>runCommand_timeout</code> to provide <code>String</code> function 
	 * @param command  the command array, as a <code>List</code>, to execute
	 * @param wd  the working directory for execution
	 * @param environment  any environment variables to be set for the execution
	 * @param timeOutSeconds  the number of seconds allowed for the running of the operation
	 * @return  TimedProcess object with all necessary sequence data
	 * @throws CoreException
	 */
	public static TimedProcess runCommand_timeout(List<String> command, String wd, Map<String,String> environment, int timeOutSeconds) throws CoreException {
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(new File(wd));
			if (environment != null) {
				Map<String, String> environments = builder.environment();
				for (String key : environment.keySet()) {
					// These entries add to or replace the inherited variables. They do not clear
					// the rest.
					environments.put(key, environment.get(key));
				}
			} // environment already set to system variables
			// The watcher thread starts at once and nothing here reads the process output; callers
			// get the streams through getProcess() and wait with waitForExit().
			Process proc = builder.start();
			TimedProcess timedProcess = new TimedProcess(proc, timeOutSeconds);
			timedProcess.start();
			return timedProcess;
		} catch (IOException e) {
			throw new ProcessException(e.getMessage());
		}
	}
	
	/**
	 * run a command without waiting for it. Output will be redirected to the global IDE console.
	 * 
	 * @param cmdName command name
	 * @param cmdArgs command arguments
	 * @param directory the working directory
	 * @return true if no error
	 */
	public static boolean runCommandAsync(IPath cmdName, String[] cmdArgs, IPath directory) {
		boolean noErr = true;

		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			
			// configure the console
			IConsole console = CCorePlugin.getDefault().getConsole("com.qualcomm.ide.core.console"); //$NON-NLS-1$
			OutputStream cos = console.getOutputStream();
			OutputStream ces = console.getErrorStream();
			
			String errMsg = null;
			ICommandLauncher launcher = new CommandLauncher();
			launcher.setProject(null);
			launcher.showCommand(true);  // echo command to console
			// The system environment is passed as NAME=value strings because the launcher takes
			// them in that form.
			Process proc = launcher.execute(cmdName, cmdArgs, getSystemEnvs(), directory, monitor);
			
			if (proc == null) {
			    errMsg = launcher.getErrorMessage();
			} else {
			    // forward the output to the console while the command runs
			    new Thread(() -> {
			        launcher.waitAndRead(cos, ces, monitor);
			        try {
			            cos.close();
			            ces.close();
			        } catch (IOException e) {
			            IDECorePlugin.log(e);
			        }
			    }).start();
			    return noErr;
			}
			
			// Reached only when the launch failed: the launcher's message goes to the console's
			// error stream and false is returned.
			if (errMsg != null) {
	            noErr = false;
	            ces.write(errMsg.getBytes());
	            ces.flush();
				monitor.subTask(IDECoreMessages.IDECoreUtils_Error_Running_Process + cmdName);
	            cos.close();
	            ces.close();
	            return noErr;
			}
			
			cos.close();
			ces.close();
			
		} catch (IOException e) {
			noErr = false;
			IDECorePlugin.log(e);
		} catch (org.eclipse.core.runtime.CoreException e) {
			noErr = false;
			IDECorePlugin.log(e);
		}

		return noErr;
	}	
	
	/**
	 * run a command. Output will be redirected to the global IDE console.
	 * 
	 * @param cmdName command name
	 * @param cmdArgs command arguments
	 * @throws CoreException
	 */
	public static void runCommand(IPath cmdName, String[] cmdArgs) throws CoreException, org.eclipse.core.runtime.CoreException{
		runCommand(cmdName, cmdArgs, new Path("./")); //$NON-NLS-1$
	}

	/**
	 * run a command. Output will be redirected to the global IDE console.
	 * 
	 * @param cmdName command name
	 * @param cmdArgs command arguments
	 * @param directory the working directory
	 * @throws CoreException
	 * @throws org.eclipse.core.runtime.CoreException 
	 */
	public static void runCommand(IPath cmdName, String[] cmdArgs, IPath directory) throws CoreException, org.eclipse.core.runtime.CoreException{
        IConsole console = CCorePlugin.getDefault().getConsole("com.qualcomm.ide.core.console"); //$NON-NLS-1$
        if (console == null) {
        	throw new CoreException(IDECoreMessages.IDECoreUtils_Console_Is_Null);
        }
		// The project is null, so the command is not tied to any project.
		runCommand(null, cmdName, cmdArgs, getSystemEnvs(), directory, new NullProgressMonitor(), console);			
	}
	
	/**
	 * Run a command in the context of a project
	 * 
	 * @param project
	 * @param cmdName
	 * @param cmdArgs
	 * @param envs
	 * @param directory
	 * @param monitor
	 * @param defaultConsole
	 * @throws CoreException
	 * @throws org.eclipse.core.runtime.CoreException
	 */
	public static void runCommand(IProject project, IPath cmdName, String[] cmdArgs, String[] envs, IPath directory, 
			                      IProgressMonitor monitor, boolean defaultConsole) throws CoreException, org.eclipse.core.runtime.CoreException {
        IConsole console = null;
        if (defaultConsole) {
            console = CCorePlugin.getDefault().getConsole();
        } else {
            // Each project and command pair gets its own console named "project : command".
            console = CCorePlugin.getDefault().getBuildConsole(
            			"com.qualcomm.ide.core.console", //$NON-NLS-1$
            			project.getName() + " : " + cmdName, //$NON-NLS-1$
            			null);
        }
        // The console is started for the project before any output is written to it.
        console.start(project);
		runCommand(project, cmdName, cmdArgs, envs, directory, monitor, console);			
	}
	
	/**
	 * Run a command in the context of a project
	 * 
	 * @param project
	 * @param cmdName
	 * @param cmdArgs
	 * @param envs
	 * @param directory
	 * @param monitor
	 * @param console
	 * @throws CoreException
	 */
	public static void runCommand(IProject project, IPath cmdName, String[] cmdArgs, String[] envs, IPath directory, 
            IProgressMonitor monitor, IConsole console) throws CoreException {
		try {
			// Sniffer errors are not treated as failure on this path, because parserEnabled is
			// false.
			runCommand(project, cmdName, cmdArgs, envs, directory, monitor, console, new OutputSniffer(new STDOUTErrorParser(), console.getOutputStream(), console.getErrorStream()), false);
		} catch (org.eclipse.core.runtime.CoreException e) {
			throw new CoreException(e.getMessage());
		}
	}
	
	/**
	 * run a command in the context of a project
	 * 
	 * @param project
	 * @param cmdName
	 * @param cmdArgs
	 * @param envs
	 * @param directory
	 * @param monitor
	 * @param console
	 * @param outSniff the sniffer that processes the output
	 * @param parserEnabled whether errors found by the sniffer fail the command
	 * @throws CoreException
	 */
	public static void runCommand(IProject project, IPath cmdName, String[] cmdArgs, String[] envs, IPath directory,
			IProgressMonitor monitor, IConsole console, OutputSniffer outSniff, boolean parserEnabled)
			throws CoreException {
		// wrap up the entire command execution as a top level subtask
		monitor.beginTask(IDECoreMessages.IDECoreUtils_Running + cmdName, 3);		
		// The monitor was given three units of work: one before launch, one after launch and one
		// on success. monitor.done() is reached on every exit path.
		try {
			monitor.worked(1);
			// configure the console
			OutputStream cos = console.getOutputStream();
			OutputStream ces = console.getErrorStream();

			String errMsg = null;
			ICommandLauncher launcher = new CommandLauncher();
			if (project != null) {
				launcher.setProject(project);
			}
			launcher.showCommand(true); // echo command to console

			// Output goes through the sniffer when one is given, so it can both forward the text
			// and record errors, but cos and ces are still the streams closed below.
			OutputStream consoleOut = (outSniff == null ? cos : outSniff
					.newOutputStream());
			OutputStream consoleErr = (outSniff == null ? ces : outSniff
					.newErrorStream());
			
			Process proc = launcher.execute(cmdName, cmdArgs, envs, directory,
					new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
			monitor.worked(1);
			if (proc == null) {
				errMsg = launcher.getErrorMessage();
			} else {
				// close input stream
				proc.getOutputStream().close();
				if (launcher.waitAndRead(consoleOut, consoleErr,
						new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN)) != ICommandLauncher.OK) {
					errMsg = launcher.getErrorMessage();
				}
			}

			// A failed launch or a non-OK wait writes the launcher's message to the error stream
			// and then fails the command.
			if (errMsg != null) {
				ces.write(errMsg.getBytes());
				ces.flush();
				monitor.subTask(IDECoreMessages.IDECoreUtils_Error_Running_Process
								+ cmdName);
				cos.close();
				ces.close();
				throw new CoreException(
						IDECoreMessages.IDECoreUtils_Error_While_Running + cmdName);
			}
			// Errors seen by the sniffer fail the command only when parserEnabled is set.
			if ((parserEnabled && (outSniff != null)) && (outSniff.isError())) {
				cos.close();
				ces.close();
				throw new CoreException(
						IDECoreMessages.IDECoreUtils_Error_While_Running + cmdName);
			}
			cos.close();
			ces.close();
			monitor.worked(1);
		} catch (IOException e) {
			IDECorePlugin.log(e);
			monitor.done();
			throw new CoreException(e.getMessage());
		} catch (org.eclipse.core.runtime.CoreException e) {
			IDECorePlugin.log(e);
			monitor.done();
			throw new CoreException(e.getMessage());
		}
		monitor.done();
	}	
	
	/**
	 * Get System Env Variables
	 * 
	 * @return a list of system env variables
	 */
	public static String[] getSystemEnvs() {
		List<String> envs = new ArrayList<String>();
		Map<String, String> mEnvs = System.getenv();
		for (String name : mEnvs.keySet()) {
			envs.add(name + "=" + mEnvs.get(name));  //$NON-NLS-1$
		}
		return envs.toArray(new String[envs.size()]);
	}
	
	/**
	 * Delete the specified folder
	 * 
	 * @param folder
	 */
	public static void deleteFolder(File folder)
	{
		// listFiles returns null for a plain file or an unreadable directory, so only the final
		// delete runs. Delete results are ignored, so a failure leaves parts in place without
		// reporting it.
		File[] allFiles = folder.listFiles();
		if (allFiles != null)
		{
			for(File f : allFiles)
			{
				if(f.isDirectory())
				{
					// Depth-first, so each directory is empty before its own delete.
					deleteFolder(f);
				}
				else
				{
					f.delete();
				}
			}
		}
		
		folder.delete();
	}
	
	/**
	 * tool to concatenate two string arrays
	 * 
	 * @param a  input array a 
	 * @param b  input array b
	 * @return  output array containing elements of both a and b or other depending on whether either is null 
	 */
	public static String[] concat(String[] a, String[] b)
	{
		// When one side is null the other array itself is returned, not a copy; two nulls give
		// null.
		if(a == null && b == null)
			return null;
		else if (a == null)
		{
			return b;
		}
		else if (b == null)
		{
			return a;
		}
		else
		{
			String[] result = new String[a.length + b.length];
			System.arraycopy(a, 0, result, 0, a.length);
			System.arraycopy(b, 0, result, a.length, b.length);
			return result;
		}
	}
	
	/**
	 * Get the OS Name.  <b>Note</b> This is a further specified version of basic Linux.  
	 * The distribution and a major version is appended (i.e. Ubuntu10, Ubuntu11, RedHat10, etc)
	 * 
	 * @return <code>String</code> containing the OS Name
	 */
	public static String getOSName() {
		// One call fills all three cached fields, so the getters run the detection at most once
		// between them.
		if (osName == null) {
			genOSDetails();
		}
		return osName;
	}

	/**
	 * Get the OS version.  <b>Note</b> This is not simply the Major version of the OS.  
	 * The entire version that is given by the OS is returned here.
	 * 
	 * @return  <code>String</code> containing the OS version
	 */
	public static String getOSVersion() {
		if (osVers == null) {
			genOSDetails();
		}
		return osVers;
	}
	
	/**
	 * Get the OS architecture type
	 * 
	 * @return <code>String</code> containing the full OS architecture type
	 */
	public static String getOSArchitecture() {
		if (osArch == null) {
			genOSDetails();
		}
		return osArch;
	}
	
	/**
	 * Generate the desired OS details
	 */
	private static void genOSDetails() {
		osName = System.getProperty("os.name"); //$NON-NLS-1$
		osVers = System.getProperty("os.version");   //$NON-NLS-1$
		osArch = System.getProperty("os.arch");   //$NON-NLS-1$
		
		// Windows names all become "WinNT". Names that are neither Windows nor Linux are kept as
		// the JVM reports them.
		if (osName.startsWith("Windows")) { //$NON-NLS-1$
			osName = "WinNT";   //$NON-NLS-1$
		} else if (osName.startsWith("Linux")) { //$NON-NLS-1$
			// need to check distribution
			try {
				ProcessBuilder pb = new ProcessBuilder("cat", "/etc/lsb-release"); //$NON-NLS-1$ //$NON-NLS-2$
				Process p = pb.start();
				InputStream is = p.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				try (BufferedReader br = new BufferedReader(isr)) {
				String line;
				while ((line = br.readLine()) != null) {
					if (line.contains("DISTRIB_ID")) { //$NON-NLS-1$
						// Example lines "DISTRIB_ID=Ubuntu" and "DISTRIB_RELEASE=10.04" give
						// osName "Ubuntu" and osVers "10.04" before the major version is appended.
						osName = line.substring((line.indexOf("=") + 1)); //$NON-NLS-1$
					} else if (line.contains("DISTRIB_RELEASE")) {   //$NON-NLS-1$
						osVers = line.substring((line.indexOf("=") + 1)); //$NON-NLS-1$
					} else if (line.contains("")) { //$NON-NLS-1$
						osArch = System.getProperty("os.arch");   //$NON-NLS-1$
					}
				}
				}
				// append the major version; versions without a dot are appended whole
				int dotIndex = osVers.indexOf(".");   //$NON-NLS-1$
				// Example: "Ubuntu" with "10.04" becomes "Ubuntu10". If the file gave no lines,
				// the JVM name and version are used, so "Linux" with "5.4.0" becomes "Linux5".
				osName = osName + (dotIndex == -1 ? osVers : osVers.substring(0, dotIndex));
			} catch (IOException e1) {
				// Failing to start the command leaves osVers as the JVM reported it.
				osName = "Linux"; // catchall //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Utility method for cleaning a node. Removes empty text nodes and trims the text of the 
	 * remaining text nodes, recursively.
	 *  
	 * @param node  the <code>Node</code> to clean
	 */
	public static void cleanXMLNode(Node node) {
		// clean the node eliminate empty string tags
		if (node.hasChildNodes()) {
			NodeList nodeList = node.getChildNodes();
			// walk backwards so removing a child does not skip its sibling
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				cleanXMLNode(nodeList.item(i));
			}
		} else {
			if (node.getNodeType() == Node.TEXT_NODE) {
				String trimmedNodeVal = node.getNodeValue().trim();
				if (trimmedNodeVal.length() == 0) {
					// Text that is only whitespace is removed. Elements without children are left
					// as they are.
					node.getParentNode().removeChild(node);
				} else {
					node.setTextContent(trimmedNodeVal);
				}
			}
		}
	}
	
	/**
	 * Copy the file to the specified location
	 * 
	 * @param sourceFileLocationAndName  a <code>String</code> representing the path of the source file
	 * @param destinationFileAndPath  a <code>String</code> representing the path and filename of the destination file to be 
	 * created 
	 * @return  boolean indicating whether or not the file was successfully copied
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SecurityException  if the security manager deems the operation disallowed
	 */
	public static boolean copyFileTo(String sourceFileLocationAndName,
			String destinationFileAndPath) throws FileNotFoundException, IOException, SecurityException {
	    // The file is created first, so a missing parent directory fails here with an IOException.
	    // An existing destination is truncated and overwritten.
	    File f = new File(destinationFileAndPath);
	    if (!f.exists()) {
	    	f.createNewFile();
	    }
	    try (FileInputStream origStream = new FileInputStream(sourceFileLocationAndName);
	         FileOutputStream newStream = new FileOutputStream(destinationFileAndPath)) {
		
	    // and now to perform the copy
	    int length;
	    
	    // copy the file content in bytes 
	    byte[] buffer = new byte[1024];

	    // read returns -1 at end of file, which ends the loop. The method returns true or throws,
	    // never false.
	    while ((length = origStream.read(buffer)) > 0){
	    	newStream.write(buffer, 0, length);
	    }
	    }
		return true;
	}

	/**
	 * utility method to make a file writable
	 * 
	 * @param strFileToMakeWritable  String containing the path to the file
	 * @return true if the file was already writable or was made writable; false if the file 
	 * does not exist or could not be made writable
	 */
	public static boolean makeFileWritable(String strFileToMakeWritable) {
		if (strFileToMakeWritable == null) {
			return false;
		}
		File fn = new File(strFileToMakeWritable);
		if (fn == null || !fn.exists()) {
			return false;
		}

		if (!fn.canWrite()) {
			return (fn.setWritable(true));
		}
		return true; // is already writable
	}
	
	/**
	 * Returns the text between the first "(" and the next ")" of a read-only project message.
	 * Example: "...(/ws/p/.project)..." gives "/ws/p/.project". It returns an empty string when
	 * the message is not that kind or has no such pair.
	 */
	public static String parsereadOnlyProjectFileName(CoreException e) {
		String msg = e.getMessage();

		if (msg.contains(PROJECT_FILE_READ_ONLY)) {
			// extract the filename to the appropriate string:
			// Open parenthesis indicates start of filename, close parenthesis indicates end of filename. 
			int firstIndex = msg.indexOf("(");
			
			if (firstIndex == -1) {
				return "";
			} else {
				int secondIndex = msg.indexOf(")", firstIndex+1);
				if (secondIndex == -1) {
					return "";
				}
				
				// do the substring
				return msg.substring(firstIndex+1, secondIndex);
			}
		}
		return "";
	}
}
