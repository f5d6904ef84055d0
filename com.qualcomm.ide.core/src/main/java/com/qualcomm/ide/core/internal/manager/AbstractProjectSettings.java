/*
 * Keeps each project's settings as a DOM Document in a shared static map, and reads or edits that
 * cached tree without writing it out. A Document must already be stored for the project;
 * getSettings turns a missing one into CoreException. General vars and environments sit directly
 * under the root, which is expected to be named "project". Build and launch data sit under the
 * first "build" and first "launch" element: vars, environments, runExecutable commands tagged with
 * a stage name, and buildtarget elements. Setters build elements in the same Document and remove
 * any same-named entry first. Absolute paths of existing files are stored relative to the project
 * location and made absolute again on read.
 */
package com.qualcomm.ide.core.internal.manager;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic code for reading and editing a project's settings XML and the build
 * and launch information stored in it.
 */
public class AbstractProjectSettings {
	
    /**
     * Shared cache of parsed settings for every project. All readers and writers here go through
     * it, and createNewElement builds elements from the project's own Document so they can be
     * inserted into that tree. It is a plain HashMap with no locking.
     */
    protected static Map<IProject, Document> projectSettings = new HashMap<IProject, Document>();
    
    /**
     * Indexed by the TYPE_ constants below, and the chosen string is written to and compared with
     * the "type" attribute of runExecutable elements. For example, TYPE_PRE_LAUNCH (4) gives
     * "preLaunch". createCommandElement also indexes it with Command.getStage(), so stage numbers
     * must stay within 0..6.
     */
    public final static String stages[] = {
        "General", "preBuild", "Build", "postBuild", "preLaunch", "Launch", "postLaunch"
    };
    /**
     * Each value is a position in stages, so the two lists must stay in the same order.
     */
    public final static int TYPE_GENERAL = 0;
    public final static int TYPE_PRE_BUILD = 1;
    public final static int TYPE_BUILD = 2;
    public final static int TYPE_POST_BUILD = 3;
    public final static int TYPE_PRE_LAUNCH = 4;
    public final static int TYPE_LAUNCH = 5;
    public final static int TYPE_POST_LAUNCH = 6;

    /**
     * Every other accessor reaches the tree through this method. When the project has no cached
     * Document, the map lookup yields null, and the resulting NullPointerException is rethrown as
     * CoreException with its message.
     */
    protected static Element getSettings(final IProject project) throws CoreException {
        try {
            return projectSettings.get(project).getDocumentElement();
        } catch (NullPointerException e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * Unlike getSettings, this method does not catch the NullPointerException thrown when the
     * project has no cached Document.
     */
    private static Element createNewElement(final IProject project, final String elemName) {
        return projectSettings.get(project).createElement(elemName);
    }

    /**
     * Returns "" when there is no build element, and also when the element has no "type"
     * attribute, because DOM getAttribute gives "" for a missing attribute.
     */
    public static String getBuildType(final IProject project) throws CoreException {
        Element elem = null;
        String type = "";
        if ((elem = getBuildNode(project)) != null) {
            type = elem.getAttribute("type");
        }
        return type;
    }

    /**
     * Finds the first "build" element anywhere under the root, in document order, or returns null.
     * Many callers here dereference the result directly, so they need a build element to exist.
     */
    protected static Element getBuildNode(final IProject project) throws CoreException {
        final NodeList list = getSettings(project).getElementsByTagName("build");
        if (list.getLength() <= 0) {
            return null;
        }
        return (Element) list.item(0);
    }

    /**
     * Same search as getBuildNode, but for the first "launch" element.
     */
    private static Element getLaunchNode(final IProject project) throws CoreException {
        final NodeList list = getSettings(project).getElementsByTagName("launch");
        if (list.getLength() <= 0) {
            return null;
        }
        return (Element) list.item(0);
    }

    /********************************** getGeneralVariable **********************************/
  
    public static String getGeneralVariable(final IProject project, final String name) throws CoreException {
        // Returns null when no var with that name, compared ignoring case, is a direct child of
        // the root.
        return getVariableValue(project, name, TYPE_GENERAL);
    }
    
    /********************************** setGeneralVariable **********************************/
  
    public static void setGeneralVariable(final IProject project, final String name, final String value) throws CoreException {
        // Replaces any existing general var of that name. If the name or value is null or blank,
        // the old var is still removed but nothing new is added, so this also works as a delete.
        addVariable(project, name, value, TYPE_GENERAL);
    }

    /********************************** removeGeneralVariable **********************************/
    
    public static void removeGeneralVariable(final IProject project, final String name) throws CoreException {
        // Removes at most one direct child of the root whose name attribute matches, ignoring
        // case.
        removeVariable(project, name, TYPE_GENERAL);
    }
    
    /********************************** getHexagonEliteCoreType **********************************/
    
    public static String getHexagonEliteCoreType(final IProject project) throws CoreException {
    
        // Searches the whole tree for "core" elements and uses the trimmed text of the first one.
        // Returns "" when there is none.
        final NodeList elite_core = getSettings(project).getElementsByTagName("core");
        if (elite_core.getLength() <= 0) {
            return "";
        } else {
            return elite_core.item(0).getTextContent().trim();
        }
    
    }
    
    /*
     *  Returns a Map of the requested type of variables.
     *  type values: AbstractProjectSettings.TYPE_GENERAL 
     *               AbstractProjectSettings.TYPE_PRE_BUILD 
     *               AbstractProjectSettings.TYPE_BUILD 
     *               AbstractProjectSettings.TYPE_POST_BUILD 
     *               AbstractProjectSettings.TYPE_PRE_LAUNCH 
     *               AbstractProjectSettings.TYPE_LAUNCH 
     *               AbstractProjectSettings.TYPE_POST_LAUNCH
     */
    public static Map<String, String> getVariables(final IProject project, final int type) throws CoreException {
        // Stages without their own element (pre/post build, pre/post launch) return an empty map
        // straight away. For build and launch, the first element of that name must exist. When
        // names repeat, the later var in document order wins, because HashMap.put overwrites.
        final Map<String, String> vars = new HashMap<String, String>();
        NodeList nChildList = null;
        switch (type) {
            case TYPE_GENERAL:
                // The "*" wildcard returns every descendant element, so each item can be cast to
                // Element.
                nChildList = getSettings(project).getElementsByTagName("*");
                break;
            case TYPE_PRE_BUILD:
                return vars;
            case TYPE_BUILD:
                nChildList = getBuildNode(project).getElementsByTagName("*");
                break;
            case TYPE_POST_BUILD:
                return vars;
            case TYPE_PRE_LAUNCH:
                return vars;
            case TYPE_LAUNCH:
                nChildList = getLaunchNode(project).getElementsByTagName("*");
                break;
            case TYPE_POST_LAUNCH:
                return vars;
        }       

        // Walks the chosen elements in document order.
        for (int index = 0; index < nChildList.getLength(); index++) {
            final Element elem = (Element) nChildList.item(index);
            // For general vars, the parent must be named "project", which leaves out vars under
            // build or launch. For build and launch, there is no parent check, so a var nested
            // inside a buildtarget or runExecutable is also included.
            if (elem.getNodeName().equals("var")
                    && (type != TYPE_GENERAL || elem.getParentNode().getNodeName().equals("project"))) {
               // A missing name or value attribute is read as "".
               final String name = elem.getAttribute("name");
               final String value = elem.getAttribute("value");
               vars.put(name, value);
            }
        }

        return vars;
    }

    /******************************** getEnvironments ********************************/

    // Get the Map of Environments at the specified TYPE, for the given IProject
    public static Map<String, EnvironmentVariable>  getEnvironments(final IProject project, final int type) throws CoreException {
    	// Unlike getVariables, each stage keeps only environments that are direct children of its
    	// section, checked by the parent's name being "project", "build" or "launch". Environments
    	// nested in build targets or commands are therefore left out. When names repeat, the later
    	// one wins, and stages without a section give an empty map.
    	final Map<String, EnvironmentVariable> envs = new HashMap<String, EnvironmentVariable>();
    	NodeList nChildList = null;
    	switch (type) {
    		case TYPE_GENERAL:
                nChildList = getSettings(project).getElementsByTagName("*");

                for (int index = 0; index < nChildList.getLength(); index++) {
                	final Node n = nChildList.item(index);
                    // The parent is compared by name only, so a direct child of the root counts
                    // only when the root is named "project".
                    if (n.getParentNode().getNodeName().equals("project")) {
                        final Element elem = (Element) nChildList.item(index);
                        if (elem.getNodeName().equals("environment")) {
                            envs.put(elem.getAttribute("name"), readEnvironment(project, elem));
                        }
                    }
                }
    			break;
    		case TYPE_PRE_BUILD:
    			break;
    		case TYPE_BUILD:
                nChildList = getBuildNode(project).getElementsByTagName("*");

                for (int index = 0; index < nChildList.getLength(); index++) {
                	final Node n = nChildList.item(index);
                    // Direct children of the build element only; each is turned into an object
                    // through readEnvironment.
                    if (n.getParentNode().getNodeName().equals("build")) {
                        final Element elem = (Element) nChildList.item(index);
                        if (elem.getNodeName().equals("environment")) {
                            envs.put(elem.getAttribute("name"), readEnvironment(project, elem));
                        }
                    }
                }
    			break;
    		case TYPE_POST_BUILD:
    			break;
    		case TYPE_PRE_LAUNCH:
    			break;
    		case TYPE_LAUNCH:
                nChildList = getLaunchNode(project).getElementsByTagName("*");

                for (int index = 0; index < nChildList.getLength(); index++) {
                	final Node n = nChildList.item(index);
                    // Direct children of the launch element only, read the same way as for build.
                    if (n.getParentNode().getNodeName().equals("launch")) {
                        final Element elem = (Element) nChildList.item(index);
                        if (elem.getNodeName().equals("environment")) {
                            envs.put(elem.getAttribute("name"), readEnvironment(project, elem));
                        }
                    }
                }
    			break;
    		case TYPE_POST_LAUNCH:
    			break;
    	}
    	
    	return envs;
    }

    
    /************************** addBuildEnvironment **************************/

    // add an Environment to the build node of an IProject, replacing one with the same name
    public static void addBuildEnvironment(final IProject project, final EnvironmentVariable env) throws CoreException {
    	// The old environment is removed by name, ignoring case, among direct children of build.
    	// addEnvironment with index 0 then puts the new one before the first environment, or
    	// appends it when that element is nested.
    	final Element newEnvironment = createEnvironmentElement(project, env);
    	// remove environment with same name
    	removeBuildEnvironment(project, env.getName());
    	addEnvironment(project, 0, newEnvironment, true);
    }


    /************************** addLaunchEnvironment **************************/

    public static void addLaunchEnvironment(final IProject project, final EnvironmentVariable env) throws CoreException {
    	// Same replace-then-insert sequence as addBuildEnvironment, applied to the launch element.
    	final Element newEnvironment = createEnvironmentElement(project, env);
    	// remove environment with same name
    	removeLaunchEnvironment(project, env.getName());
    	addEnvironment(project, 0, newEnvironment, false);
    }

    // removes all build environments.
    public static void removeAllBuildEnvironment(final IProject project) throws CoreException {
    	// remove all build environments
    	final Map<String, EnvironmentVariable> vars = getEnvironments(project, TYPE_BUILD);
    	// The names come from a map built before any removal, so changing the tree does not
    	// disturb this loop. Each removal searches the tree again.
    	for (String name : vars.keySet()) {
    		removeBuildEnvironment(project, name);
    	}    	
    }

    /********************** removeBuildEnvironment ********************************/

    public static void removeBuildEnvironment(final IProject project, final String name) throws CoreException {
    	// true selects the build element in removeEnvironment.
    	removeEnvironment(project, name, true);   	
    }  

    /********************** removeLaunchEnvironment ******************************/

    public static void removeLaunchEnvironment(final IProject project, final String name) throws CoreException {
    	// false selects the launch element.
    	removeEnvironment(project, name, false);   	
    }
    

    /********************** getBuildVariable *************************************/

    public static String getBuildVariable(final IProject project, final String name) throws CoreException {
    	// Returns null when build has no direct var child with that name.
    	return getVariableValue(project, name, TYPE_BUILD);
    }
    
    /********************** setBuildVariable *************************************/
    
    public static void setBuildVariable(final IProject project, final String name, final String value) throws CoreException {
    	// A blank name or value removes any existing build var and adds nothing.
    	addVariable(project, name, value, TYPE_BUILD);
    }

    /********************** removeBuildVariable **********************************/
    
    public static void removeBuildVariable(final IProject project, final String name) throws CoreException {
    	// Removes at most one matching direct child of the build element.
    	removeVariable(project, name, TYPE_BUILD);
    }

    /*********************** getLaunchVariable ***********************************/

    public static String getLaunchVariable(final IProject project, final String name) throws CoreException {
    	// Returns null when launch has no direct var child with that name.
    	return getVariableValue(project, name, TYPE_LAUNCH);
    }
    
    /************************** addLaunchVariable ********************************/
    
    public static void addLaunchVariable(final IProject project, final String name, final String value) throws CoreException {
        // Replaces a same-named launch var; a blank value acts as a removal.
        addVariable(project, name, value, TYPE_LAUNCH);
    }
   
    /************************** removeLaunchVariable *****************************/

    public static void removeLaunchVariable(final IProject project, final String name) throws CoreException {
    	// Removes at most one matching direct child of the launch element.
    	removeVariable(project, name, TYPE_LAUNCH);
    }
    
    /************************** getPreLaunchCommands *****************************/
    
    public static Command[] getPreLaunchCommands(final IProject project) throws CoreException {
    	// Collects runExecutable elements with type "preLaunch" anywhere under the launch element,
    	// in document order.
    	return getCommands(project, getLaunchNode(project), TYPE_PRE_LAUNCH);
    }

    /*************************** getPostLaunchCommands ***************************/
    
    public static Command[] getPostLaunchCommands(final IProject project) throws CoreException {
    	// Same as getPreLaunchCommands, but matching "postLaunch".
    	return getCommands(project, getLaunchNode(project), TYPE_POST_LAUNCH);
    }

  
    /*************************** addPreLaunchCommand ******************************/
    
    public static void addPreLaunchCommand(final IProject project, final int index, final Command cmd)  throws CoreException {
    	final Element newElement = createCommandElement(project, cmd);
    	// The index is a position among preLaunch commands only. With 2 existing preLaunch
    	// commands, index 1 puts the new one before the second, and index 2 or more appends it at
    	// the end of the launch element.
    	addCommand(project, index, stages[TYPE_PRE_LAUNCH], newElement, false);
    }

    /*************************** addPostLaunchCommand ******************************/
    
    public static void addPostLaunchCommand(final IProject project, final int index, final Command cmd)  throws CoreException {
    	final Element newElement = createCommandElement(project, cmd);
    	addCommand(project, index, stages[TYPE_POST_LAUNCH], newElement, false);
    }


    /***************************** removePreLaunchCommand******************************/
    
    public static void removePreLaunchCommand(final IProject project, final int index)  throws CoreException {
    	// The index counts preLaunch commands only and must be below their number, or List.get
    	// throws IndexOutOfBoundsException.
    	removeCommand(project, index, stages[TYPE_PRE_LAUNCH], false);
    }

    /****************************** removePostLaunchCommand****************************/
    
    public static void removePostLaunchCommand(final IProject project, final int index)  throws CoreException {
    	// The index counts postLaunch commands only, with the same bound as
    	// removePreLaunchCommand.
    	removeCommand(project, index, stages[TYPE_POST_LAUNCH], false);
    }
    
    /*************************** getBuildTargets ***********************************/
    
    public static Command[] getBuildTargets(final IProject project)  throws CoreException {
    	// Includes every buildtarget under the build element that has a non-empty name.
    	final Element buildNode = getBuildNode(project);
    	return getBuildTargets(project, buildNode);
    }


    /*************************** getBuildTarget ***********************************/
    
    public static Command getBuildTarget(final IProject project, final String name)  throws CoreException {
    	final Element buildNode = getBuildNode(project);
    	// Names are compared after toLowerCase on both sides. The first match in document order is
    	// returned, or null when none matches.
    	for (Command cmd : getBuildTargets(project, buildNode)) {
    		if (cmd.getName().toLowerCase().equals(name.toLowerCase())) {
    			return cmd;
    		}
    	}
    	return null;
    }


    /********************************* getSimulatorArguments *******************************/
    
    public static Map<String, String> getSimulatorArguments(final IProject project) throws CoreException {

        // Returns null when the launch element has no "simulator" descendant. Returns an empty map
        // when the simulator element has no usable argument.
        final Element elem = getLaunchNode(project);
        //get the simulator tag
        NodeList nodelist = elem.getElementsByTagName("simulator");
        if(nodelist != null && nodelist.getLength() > 0 )
        	return readSimulatorArguments(project,(Element) nodelist.item(0));
        else
        	return null;

    }
    
    /**
     * Uses the first "debugger" element under launch. Returns null when there is none.
     */
    public static Map<String, String> getDebuggerBreakPointsAndCommands(final IProject project) throws CoreException {

        final Element elem = getLaunchNode(project);
        //get the debugger tag
        NodeList nodelist = elem.getElementsByTagName("debugger");
        if(nodelist != null && nodelist.getLength() > 0 )
        	return readBreakPointsAndCommands(project,(Element) nodelist.item(0));
        else
        	return null;

    }
    
    private static Map<String, String> readBreakPointsAndCommands(IProject project,
			Element element) throws CoreException {
    	// Maps each break symbol to the text of its command elements, each followed by a comma.
    	// Two commands "bt" and "c" give "bt,c,", and a break with no commands gives "".
    	final Map<String, String> breakSymbolCommands = new HashMap<String, String>();
    	NodeList breaktag = element.getElementsByTagName("break");
    	 if(breaktag != null && breaktag.getLength() > 0 ) {
    		 
    		 for (int index = 0; index < breaktag.getLength(); index++) {
    			 
    			 Element elem = (Element) breaktag.item(index);
    			 String id = elem.getAttribute("symbol");
    			 StringBuilder val = new StringBuilder(); 
    			 // Command elements are searched among all descendants of the break element, not
    			 // just its direct children.
    			 NodeList breakCommand = elem.getElementsByTagName("command");
    			 if(breakCommand != null && breakCommand.getLength() > 0) {
    				for(int commandindex = 0; commandindex < breakCommand.getLength(); commandindex++) {
    					Element elemt = (Element) breakCommand.item(commandindex);
    					val.append(elemt.getTextContent()).append(",");
    				}
    			}
    			 
    			 // A missing symbol attribute reads as "", so breaks with a blank symbol are
    			 // skipped. A repeated symbol keeps the later break's commands.
    			 if (id != null && id.trim().length() > 0) {
    				 breakSymbolCommands.put(id, val.toString());
				}
    		 }
    		 
    		 
		}
    	 
    	 return breakSymbolCommands;
	}

	/********************************* addBuildTarget ********************************/
    
    public static void addBuildTarget(final IProject project, final Command cmd) throws CoreException {
    	// Find the buildtarget, if it exists, just delete it
    	if (getBuildTarget(project, cmd.getName()) != null) {
    		// Removing first keeps one target per name, compared ignoring case. The replacement is
    		// appended at the end of build, so a re-added target moves behind the others.
    		removeBuildTarget(project, cmd.getName());
    	}
    	final Element newElement = createBuildTargetElement(project, cmd);
    	addBuildTarget(project, cmd.getName(), newElement);
    }

    /********************************* getPreBuildCommands ********************************/
    
    public static Command[] getPreBuildCommands(final IProject project)  throws CoreException {
    	return getCommands(project, getBuildNode(project), TYPE_PRE_BUILD);
    }

    /********************************* getPostBuildCommands ********************************/
        
    public static Command[] getPostBuildCommands(final IProject project)  throws CoreException {
    	return getCommands(project, getBuildNode(project), TYPE_POST_BUILD);
    }
    
    /********************************* addPreBuildCommand **********************************/
    
    public static void addPreBuildCommand(final IProject project, final int index, final Command cmd)  throws CoreException {
    	final Element newElement = createCommandElement(project, cmd);
    	// true targets the build element; the index counts preBuild commands only.
    	addCommand(project, index, stages[TYPE_PRE_BUILD], newElement, true);
    }
    
    /*********************************** addPostBuildCommand ******************************/
    
    public static void addPostBuildCommand(final IProject project, final int index, final Command cmd)  throws CoreException {
    	final Element newElement = createCommandElement(project, cmd);
    	// The index counts postBuild commands only; at or beyond their number, the command is
    	// appended.
    	addCommand(project, index, stages[TYPE_POST_BUILD], newElement, true);
    }

    /************************************* createVariableElement **************************/
    
    private static Element createVariableElement(final IProject project, final String name, final String value) throws CoreException {
        
    	// Returns null for a null or whitespace-only name or value. addVariable relies on this to
    	// turn a blank value into a removal. Values that pass are stored untrimmed.
    	if (name != null && value != null && name.trim().length() > 0 && value.trim().length() > 0) {
    	
         final Element elem = createNewElement(project, "var");
         elem.setAttribute("name", name);
         elem.setAttribute("value", value);
         return elem;
    	}
    	
    	return null;
    }

    /**************************** createEnvironmentElement ************************************/

    private static Element createEnvironmentElement(final IProject project, final EnvironmentVariable env) throws CoreException  {
     // The flag and value type are used as indexes into EnvironmentVariable.flags and types, so
     // they must be in range before the switch runs. Value types 1, 3, 5 and 7 get one value
     // child; types 2, 4, 6 and 8 get one value child per list entry. Any other value type, or a
     // DOMException (which is logged), makes the method return null.
     final Element newElement = createNewElement(project,"environment");
     newElement.setAttribute("name", env.getName());
     newElement.setAttribute("type", EnvironmentVariable.flags[env.getFlag()]);
     newElement.setAttribute("cdttype", EnvironmentVariable.types[env.getValueType()]);
     switch (env.getValueType()) {
         // single value types
         case 1:
         case 3:
         case 5:
         case 7:
             try {
                 final Element valElem = createNewElement(project, "value");
                 valElem.setTextContent(env.getStringValue());
                 newElement.appendChild(valElem);
             } catch (DOMException e) {
            		IDECorePlugin.log(e);
            		return null;
             }
             break;
         // list types
         case 2:
         case 4:
         case 6:
         case 8:
             try {
                 final String[] stringListValue = env.getStringListValue();
                 // Each list entry becomes its own value child; readEnvironment later adds them
                 // back in document order.
                 for(final String val : stringListValue){
                	 final Element valueElem = createNewElement(project, "value");
                     valueElem.setTextContent(val);
                     newElement.appendChild(valueElem);
                 }
             } catch (DOMException e) {
               	IDECorePlugin.log(e);
              	return null;
             }
             break;
         default:
             return null;
     }
    
    return newElement;
}
    
    /**************************** createBuildTargetElement **********************/
    
    private static Element createBuildTargetElement(final IProject project, final Command bt) throws CoreException  {

        // The workingdirectory and file children are always written, even when empty, because
        // readBuildTarget reads their first item without checking. The clean attribute holds
        // getFlags() as a decimal number, which readBuildTarget parses with Integer.valueOf.
        final Element newElement = createNewElement(project, "buildtarget");
        newElement.setAttribute("name", bt.getName());
        newElement.setAttribute("clean", String.valueOf(bt.getFlags()));
        newElement.setAttribute("default", String.valueOf(bt.isDefaultCommand()));
        
        // saves the working directory
        final Element wdirElem = createNewElement(project, "workingdirectory");
        // An empty working directory leaves the element empty, and readBuildTarget later reads
        // that back as the project location.
        if (bt.getWorking_directory().length() > 0) {
        	String dir = bt.getWorking_directory();
            // Only existing absolute paths are made relative. With the project at /ws/p,
            // "/ws/p/out" is stored as "out", while a path that does not exist is kept as given.
            if (new File(dir).exists() && new Path(dir).isAbsolute()) {
            	dir = new Path(dir).makeRelativeTo(project.getLocation()).toOSString();
            }  
            wdirElem.setTextContent(dir);
        }
        newElement.appendChild(wdirElem);
        
        // saves the file
        final Element fileElem = createNewElement(project, "file");
        fileElem.setTextContent(bt.getCommand_name());
        newElement.appendChild(fileElem);

        // saves the arguments
        final Element argsElem = createNewElement(project, "argument");
        if (bt.getCommand_args().length() > 0) {
        	// absolute paths of existing files are stored relative to the project location
        	String cargs = "";
        	// Arguments are split on single spaces. For a token containing "=", only the text
        	// after the last "=" is checked, so "-o=/ws/p/out/a.elf" becomes "-o=out/a.elf" when
        	// the file exists. Each token gets a trailing space, which trim removes at the end.
        	for(String arg : bt.getCommand_args().split(" ")) {
        		if(arg.contains("=")) {
        			String sarg = arg.substring(arg.lastIndexOf("=") + 1);
        			if(new File(sarg).exists() && new Path(sarg).isAbsolute()) {
        				sarg = new Path(sarg).makeRelativeTo(project.getLocation()).toOSString();
        				cargs += arg.substring(0,arg.lastIndexOf("=")) + "=" + sarg;
        			}
        			else
        				cargs += arg;
        					
        		}
        		else if(new File(arg).exists() && new Path(arg).isAbsolute())
        			cargs += new Path(arg).makeRelativeTo(project.getLocation()).toOSString();
        		else
        			cargs += arg;
        		
        		cargs += " ";
        	}
        	
        	
            argsElem.setTextContent(cargs.trim());
        }
        newElement.appendChild(argsElem);

        // saves the Environment
          if(bt.getEnvs() != null){
              // Each environment becomes a child of the buildtarget. getEnvironments leaves these
              // out because of its parent check, while readBuildTarget collects them.
              for (final EnvironmentVariable env : bt.getEnvs()) {
                  final Element newEnviron = createEnvironmentElement(project, env);
                  newElement.appendChild(newEnviron);
              }
          
          }
        return newElement;

    }
    
    /**************************** createCommandElement ************************************/

    private static Element createCommandElement(final IProject project, final Command cmd) throws CoreException  {
        // <runExecutable type="Build" mode="or">

        final Element newElement = createNewElement(project, "runExecutable");
        // The stage name in "type" is what getCommands, addCommand and removeCommand match on.
        // Unlike build targets, an empty working directory, file or argument is left out here, and
        // readCommand defaults each missing one to "".
        newElement.setAttribute("type", stages[cmd.getStage()]);
        newElement.setAttribute("mode", cmd.getMode());
        
        // saves the working directory
        if (cmd.getWorking_directory().length() > 0) {
        	String dir = cmd.getWorking_directory();
            // Same relativizing as for build targets: only existing absolute paths are stored
            // relative to the project location.
            if (new File(dir).exists() && new Path(dir).isAbsolute()) {
            	dir = new Path(dir).makeRelativeTo(project.getLocation()).toOSString();
            }
        	final Element fileElem = createNewElement(project, "workingdirectory");
            fileElem.setTextContent(dir);
            newElement.appendChild(fileElem);
        }
        
        // saves the file
        if (cmd.getCommand_name().length() > 0) {
        	final Element fileElem = createNewElement(project, "file");
            fileElem.setTextContent(cmd.getCommand_name());
            newElement.appendChild(fileElem);
        }

        // saves the arguments
        if (cmd.getCommand_args().length() > 0) {
        	final Element argsElem = createNewElement(project, "argument");
    		// absolute paths of existing files are stored relative to the project location
        	String cargs = "";
        	// Trimmed before splitting, then each token gets the same "=" and absolute-path
        	// handling as in createBuildTargetElement.
        	for(final String arg : cmd.getCommand_args().trim().split(" ")) {
                if(arg.contains("=")) {
                        String sarg = arg.substring(arg.lastIndexOf("=") + 1);
                        if(new File(sarg).exists() && new Path(sarg).isAbsolute()) {
                                sarg = new Path(sarg).makeRelativeTo(project.getLocation()).toOSString();
                                cargs += arg.substring(0,arg.lastIndexOf("=")) + "=" + sarg;
                        }
                        else
                                cargs += arg;
                                        
                }
                else if(new File(arg).exists() && new Path(arg).isAbsolute())
                        cargs += new Path(arg).makeRelativeTo(project.getLocation()).toOSString();
                else
                        cargs += arg;
                
                cargs += " ";
        }
			argsElem.setTextContent(cargs.trim());
			
			newElement.appendChild(argsElem);
        }

        // saves the Environment
        for (final EnvironmentVariable env : cmd.getEnvs()) {
            final Element newEnviron = createEnvironmentElement(project, env);
            newElement.appendChild(newEnviron);
        }
        return newElement;

    }

   
    /*************************************** removePreBuildCommand *************************/
    
    public static void removePreBuildCommand(final IProject project, final int index)  throws CoreException {
        // true targets the build element; the index must be below the number of preBuild commands.
        removeCommand(project, index, stages[TYPE_PRE_BUILD], true);
    }

    /************************************** removePostBuildCommand ***************************/
    
    public static void removePostBuildCommand(final IProject project, final int index)  throws CoreException {
        // The index counts only postBuild commands under build.
        removeCommand(project, index, stages[TYPE_POST_BUILD], true);
    }

    /************************************** addVariable **************************/
 
    private static void addVariable(final IProject project, final String name, final String value, final int type) throws CoreException {
        // The element is built first, then any var of that name found by getVariable is removed. A
        // null element then ends the call, so a blank value deletes. A valid var is appended at
        // the end of its section.
        final Element elem = createVariableElement(project, name, value);
        // a variable of the same name is replaced
        if (getVariable(project, name, type) != null) {
            removeVariable(project, name, type);
        }
        if (elem == null) {
            return;
        }
        switch (type) {
            case TYPE_GENERAL:
                 // Appending to the root makes the var a direct child, which is where getVariables
                 // and getVariable look for general vars.
                 getSettings(project).appendChild(elem); //  add <var>
                break;
            case TYPE_BUILD:
                 getBuildNode(project).appendChild(elem);
                break;
            case TYPE_LAUNCH:
                 getLaunchNode(project).appendChild(elem); 
                break;
        }
    }

    /************************************* removeVariable ************************/
    
    private static void removeVariable(final IProject project, final String name, final int type) throws CoreException {
        Element elem = null;
        switch (type) {
            case TYPE_GENERAL:
            	elem = getSettings(project);
            	break;
            case TYPE_BUILD:
            	elem = getBuildNode(project);
            	break;
            case TYPE_LAUNCH:
            	elem = getLaunchNode(project);
            	break;
        }

        // getChildNodes also returns text nodes such as whitespace, which is why the loop below
        // checks instanceof Element before reading the attribute.
        final NodeList nList = elem.getChildNodes();
        Node remNode = null;
        // Any direct child element whose name attribute matches, ignoring case, is a candidate
        // whatever its tag. If several match, only the last in document order is removed.
        for (int index = 0; index < nList.getLength(); index++) {
            if(nList.item(index) instanceof Element && ((Element)nList.item(index)).getAttribute("name").equalsIgnoreCase(name)){
                remNode = nList.item(index);
            }
        }
        if (remNode != null) {
            elem.removeChild(remNode);
        }

    }

    /******************************** getVariable **************************************/
    
    private static Node getVariable(final IProject project, final String name, final int type) throws CoreException  {
        Element elem = null;
        switch (type) {
            case TYPE_GENERAL:
                elem = getSettings(project);
                break;
            case TYPE_BUILD:
                elem = getBuildNode(project);
                break;
            case TYPE_LAUNCH:
                elem = getLaunchNode(project);
                break;
        }

        
        // All descendants are scanned, but a var is accepted only when its parent is exactly the
        // section element, so vars nested in targets or commands are ignored. The first match,
        // ignoring case, is returned.
        final NodeList nList = elem.getElementsByTagName("*");
        for (int index = 0; index < nList.getLength(); index++) {
        	final Element e = (Element)nList.item(index);
            if(e.getNodeName().equals("var") && e.getParentNode() == elem)
            	if (e.getAttribute("name").equalsIgnoreCase(name)) {
            		return e;
            	}
        }
    	return null;
    }
    
    // the value of a variable, null when it is not defined
    private static String getVariableValue(final IProject project, final String name, final int type) throws CoreException {
        final Node var = getVariable(project, name, type);
        // A defined var with no value attribute gives "", not null.
        return var == null ? null : ((Element) var).getAttribute("value");
    }

    /******************************* addCommand *****************************************************/
    
    private static void addCommand(final IProject project, final int index, final String type, final Node node, final boolean build) throws CoreException {

        Element elem = null;
        if (build) {
        	elem = getBuildNode(project);
        } else {
        	elem = getLaunchNode(project);
        }

        
        // Collects runExecutable elements of the given stage anywhere under the section, in
        // document order. This makes the index local to one stage even when stages are mixed.
        NodeList nList = elem.getElementsByTagName("runExecutable");
        List<Node> cmdList = new ArrayList<Node>();
        for (int listIndex = 0; listIndex < nList.getLength(); listIndex++) {
            if(((Element)nList.item(listIndex)).getAttribute("type").equals(type)){
            	cmdList.add(nList.item(listIndex));
            }
        }
        
        // insertBefore with a null reference appends at the end of the section. For preBuild
        // commands A and B, index 1 inserts before B and index 2 appends, and getCommands still
        // returns them in order.
        Node activeNode = index < cmdList.size() ? cmdList.get(index) : null;
        elem.insertBefore(node, activeNode);

    }

    /******************************* removeCommand ***************************************************/
    
    private static void removeCommand(final IProject project, final int index, final String type, final boolean build) throws CoreException {

        Element elem = null;
        if (build) {
        	elem = getBuildNode(project);
        } else {
        	elem = getLaunchNode(project);
        }
        
        // Same stage filter as addCommand, so an index means the same position for adding and for
        // removing.
        NodeList nList = elem.getElementsByTagName("runExecutable");
        List<Node> postBuildList = new ArrayList<Node>();
        for (int listIndex = 0; listIndex < nList.getLength(); listIndex++) {
            if(((Element)nList.item(listIndex)).getAttribute("type").equals(type)){
            	postBuildList.add(nList.item(listIndex));
            }
        }
        
        // removeChild needs the node to be a direct child of the section element.
        Node removeNode = postBuildList.get(index);
        elem.removeChild(removeNode);

    }

    /******************************* addBuildTarget ****************************************/
    
    private static void addBuildTarget(final IProject project, final String name, final Node node) throws CoreException {

        // The target is appended after all existing children of the build element.
        Element elem = getBuildNode(project);
        elem.appendChild(node);
    }


    /*******************************  removeBuildTarget **************************************/
    
    public static void removeBuildTarget(final IProject project, final String name) throws CoreException {

        Element elem = getBuildNode(project);
        
        // Names match ignoring case. If several targets match, the last one is removed. An unknown
        // name changes nothing.
        NodeList nList = elem.getElementsByTagName("buildtarget");
        int delIndex = -1;
        for (int listIndex = 0; listIndex < nList.getLength(); listIndex++) {
            if(((Element)nList.item(listIndex)).getAttribute("name").equalsIgnoreCase(name)){
            	delIndex = listIndex;
            }
        }
        
        if (delIndex != -1) {
            Node removeNode = nList.item(delIndex);
            elem.removeChild(removeNode);
  
        }

    }

    /******************************* addEnvironment **************************************/
    
    private static void addEnvironment(final IProject project, final int index, final Node node, final boolean build) throws CoreException {

        Element elem = null;
        if (build) {
        	elem = getBuildNode(project);
        } else {
        	elem = getLaunchNode(project);
        }
        
        // The index applies to all environment descendants in document order, including those
        // inside targets or commands. The callers here pass 0.
        final NodeList nList = elem.getElementsByTagName("environment");
        // item returns null when the index is out of range, which leads to an append.
        Node activeNode = nList.item(index);
        // an environment of a build target or command is no place to insert before
        elem.insertBefore(node, activeNode != null && activeNode.getParentNode() == elem ? activeNode : null);
    }


    /******************************** removeEnvironment ***********************************/
    
    private static void removeEnvironment(final IProject project, final String name, final boolean build) throws CoreException {

        Element elem = null;
        if (build) {
        	elem = getBuildNode(project);
        } else {
        	elem = getLaunchNode(project);
        }
        
        // Only direct children of the section are considered. If several names match, ignoring
        // case, the last one is removed. An unknown name changes nothing.
        NodeList nList = elem.getElementsByTagName("environment");
        int index = -1;
        for (int listIndex = 0; listIndex < nList.getLength(); listIndex++) {
            if(nList.item(listIndex).getParentNode() == elem && ((Element)nList.item(listIndex)).getAttribute("name").equalsIgnoreCase(name)){
            	index = listIndex;
            }
        }
        
        if (index != -1) {
            Node removeNode = nList.item(index);
            elem.removeChild(removeNode);
        }

    }
    
    /*************************************** getBuildTargets ***********************************************/
    
    protected static Command[] getBuildTargets(final IProject project, final Element parent) throws CoreException {
        final List<Command> listCommand = new ArrayList<Command>();
        // Searches every descendant buildtarget. Those whose name attribute is missing or empty
        // (both read as "") are skipped.
        final NodeList nList = parent.getElementsByTagName("buildtarget");

        for (int index = 0; index < nList.getLength(); index++) {
            final Element elem = (Element) nList.item(index);

            if (elem.getAttribute("name") != null) {
                if(elem.getAttribute("name").length() > 0){
                	final Command cmd = readBuildTarget(project, elem);
                	listCommand.add(cmd);
                }
            }
        }

        return listCommand.toArray(new Command[listCommand.size()]);

    }

	/*************************************** readBuildTarget ***********************************************/
    
    protected static Command readBuildTarget(IProject project, final Element e) throws CoreException {
        // The workingdirectory and file children must exist, because item(0) is dereferenced
        // without a check. "clean" must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. "default" counts as true only when it reads "true", ignoring
        // case.
        final Command cmd = new Command();
        final String name = e.getAttribute("name");
        final String isDefault = e.getAttribute("default");
        final String isClean = e.getAttribute("clean");
        // get the working directory
        NodeList nList =  e.getElementsByTagName("workingdirectory");
        String working_dir = nList.item(0).getTextContent();
        
        // get the file
        nList = e.getElementsByTagName("file");
        String filename = nList.item(0).getTextContent();
        
        // get the arguments
        nList = e.getElementsByTagName("argument"); 
        String arguments = "";
        if (nList.getLength() > 0) {
            arguments = nList.item(0).getTextContent();
        }
        
        // set working directory 
        if (!new Path(working_dir).isAbsolute() && project.getLocation().append(working_dir).toFile().exists()) {
        	working_dir = project.getLocation().append(working_dir).toOSString();
        }
        
        // sets up the build target
        cmd.setCommand_name(filename);
        cmd.setCommand_args(arguments);
        cmd.setDefaultCommand(Boolean.valueOf(isDefault));
        cmd.setName(name);
        // Integer.valueOf on a missing attribute ("") throws NumberFormatException, so stored
        // targets need a numeric clean value.
        cmd.setFlags(Integer.valueOf(isClean));
        cmd.setWorking_directory(working_dir);
        
        // get Environment elements
        nList = e.getElementsByTagName("environment");
        // Every environment element below the target is added, including ones nested deeper.
        for (int index = 0; index < nList.getLength(); index++) {
            final EnvironmentVariable env = readEnvironment(project, (Element) nList.item(index));
            cmd.addEnv(env);
        }
                        
        return cmd;


    }    

    /*************************************** getCommands ***********************************************/
    
    // read the commands of the given type below the parent element
    private static Command[] getCommands(final IProject project, final Element parent, final int cmdType) throws CoreException {
        final List<Command> listCommand = new ArrayList<Command>();
        // Pre and post commands share one section and differ only by the type attribute, so this
        // filter is what separates the stages.
        final NodeList nList = parent.getElementsByTagName("runExecutable");

        for (int index = 0; index < nList.getLength(); index++) {
            final Element elem = (Element) nList.item(index);

            if (elem.getAttribute("type").equals(stages[cmdType])) {
                final Command cmd = readCommand(project, elem);
                listCommand.add(cmd);
            }
        }

        return listCommand.toArray(new Command[listCommand.size()]);

    }
    
    /******************************* readCommand *******************************************/
    
    protected static Command readCommand(IProject project, final Element e) throws CoreException {

        final Command cmd = new Command();
        final String mode = e.getAttribute("mode");
        // get the working directory
        // empty working directory, file or arguments are not saved
        NodeList nList =  e.getElementsByTagName("workingdirectory");
        // Missing children default to "", matching createCommandElement, which leaves out empty
        // values.
        String working_dir = nList.getLength() > 0 ? nList.item(0).getTextContent() : "";
        
        // get the file
        nList = e.getElementsByTagName("file");
        String filename = nList.getLength() > 0 ? nList.item(0).getTextContent() : "";
        
        // get the arguments
        nList = e.getElementsByTagName("argument"); 
        String arguments = nList.getLength() > 0 ? nList.item(0).getTextContent() : "";
        // get Environment elements
        nList = e.getElementsByTagName("environment");
        
        // set working directory to be absolute 
        if (!new Path(working_dir).isAbsolute() && project.getLocation().append(working_dir).toFile().exists()) {
            working_dir = project.getLocation().append(working_dir).toOSString();
        }
        
        // sets up the commands
        cmd.setMode(mode);
        cmd.setCommand_name(filename);
        cmd.setCommand_args(arguments);
        cmd.setWorking_directory(working_dir);

        // Adds the environment elements collected above, including any nested below this command.
        for (int index = 0; index < nList.getLength(); index++) {
            final EnvironmentVariable env = readEnvironment(project, (Element) nList.item(index));
            cmd.addEnv(env);
        }
        
        return cmd;

    }
    
    /********************************** readEnvironment *************************************/
    
    protected static EnvironmentVariable readEnvironment(final IProject project, final Element e) throws CoreException {
        NodeList nList;
        final EnvironmentVariable env = new EnvironmentVariable();
        
        final String name = e.getAttribute("name");
        env.setName(name);
        final String type = e.getAttribute("type");
        // The flag comes from the "type" attribute through getEnvType. A cdttype that converts to
        // -1 leaves the value type unset.
        env.setFlag(EnvironmentVariable.getEnvType(type));
        final String cdttype = e.getAttribute("cdttype");
        final int icdtType = EnvironmentVariable.getIntValueOfCDTType(cdttype);
        if(icdtType != -1){
            env.setType(icdtType);
        }
       // re-read env elements
        nList = e.getElementsByTagName("*");
        boolean listFlag = false;
        // list types
        if(icdtType == 8
                || icdtType == 6
                || icdtType == 4
                || icdtType == 2){
            listFlag = true;
        }
        for (int index = 0; index < nList.getLength(); index++) {
             final Node n = nList.item(index);
             if (n.getNodeName().equals("value")) {
                 final String env_value = n.getTextContent();
                 if(listFlag){
                     env.addValue(env_value);
                 }else{
                     env.setValue(env_value);
                 }
            }
        }
      
        return env;
        
    }
 
    private static Map<String, String> readSimulatorArguments(IProject project,
			Element element) throws CoreException {
    	// Maps each argument's "id" to its "value" attribute. A missing value reads as "".
    	// Arguments with a blank id are skipped, and a repeated id keeps the later value.
    	final Map<String, String> simArgs = new HashMap<String, String>();
    	final NodeList arguments = element.getElementsByTagName("argument");
    	 if(arguments != null && arguments.getLength() > 0 ) {
    		 
    		 for (int index = 0; index < arguments.getLength(); index++) {
    			 
    			 final Element elem = (Element) arguments.item(index);
    			 final String id = elem.getAttribute("id");
    			 final  String val = elem.getAttribute("value"); 
    			 
    			 if (id != null && id.trim().length() > 0) {
    				 simArgs.put(id, val);
				}
    		 }
    		 
    		 
		}
    	 
    	 return simArgs;
    }
 
}
