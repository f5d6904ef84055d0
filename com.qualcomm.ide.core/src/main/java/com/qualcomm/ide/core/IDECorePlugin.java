package com.qualcomm.ide.core;

import com.qualcomm.ide.core.device.DeviceDatabase;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.CoreEvent;
import com.qualcomm.ide.core.properties.CoreListener;
import com.qualcomm.ide.core.properties.GlobalSettings;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.core.properties.ITargetDefinition;
import com.qualcomm.ide.core.properties.ProjectProperty;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for the com.qualcomm.ide.core plug-in.
 * <p>
 * Workspace, project and resource events (create, delete, open, close, change, move, save) are
 * forwarded to the target definitions contributed through the "targetdefinition" extension
 * point.
 */
public class IDECorePlugin extends Plugin implements IStartup, ISaveParticipant, IResourceChangeListener {

    public static final String PLUGIN_ID = "com.qualcomm.ide.core";

    public static final String GLOBAL_TARGET_SETTINGS = "globale";

    /**
     * Used both as the logical key passed to the save context and as the prefix of the per-save
     * file names, for example ".globalsettings-3".
     */
    public static final String GLOBAL_PROPERTIES_FILE_NAME = ".globalsettings";

    /**
     * Filled during start from the extension point, keyed by each target's name attribute. Every
     * per-target method below looks up this map; an unknown name is logged and thrown as a
     * CoreException, never answered with a default.
     */
    private static Map<String, ITargetDefinition> targets =  new HashMap<String, ITargetDefinition>();

    /**
     * The globalSettings object will be used by any type of target to access general program
     * information.
     */
    private static GlobalSettings globalSettings = new GlobalSettings();

    /** The bundle context of this plug-in. */
    private static BundleContext context;

    /**
     * @return the BundleContext
     */
    static BundleContext getContext() {
        return context;
    }

    /**
     * The shared instance.
     */
    private static IDECorePlugin plugin;

    /*
     * returns the shared instance
     */
    public static IDECorePlugin getDefault() {
        return plugin;
    }

    /**
     * Utility function to log exception to the logger. It will set the appropriate error message
     * and associate it to the current bundle id.
     * 
     * @param e
     *            The exception to log.
     */
    public static void log(Exception e) {
        // Only the message is logged; the exception itself is not attached to the status. Callable
        // only once start has set the shared instance.
        IDECorePlugin.getDefault().getLog().log(
                new Status(IStatus.ERROR, IDECorePlugin.PLUGIN_ID, e.getMessage()));
    }

    /**
     * Notifies every target definition to which the event applies.
     * 
     * @param evt
     *            The event object.
     * @throws CoreException
     *             raised if an error occurred during the period of notification.
     */
    private static void notifyListeners(CoreEvent evt) throws CoreException {
        // Targets are visited in HashMap order, which is unspecified. The first CoreException
        // thrown by eventOccurred ends the loop, so targets not yet visited miss this event.
        String targetname = "";
        ITargetDefinition target;
        Iterator<String> it;

        it = targets.keySet().iterator();
        while (it.hasNext()) {
            targetname = it.next();
            target = targets.get(targetname);
            if (target.isListenerApplicable(evt)) {
                target.eventOccurred(evt);
            }
        }
    }

    /**
     * Initialize all target definitions available from IDECorePlugin extensions.
     * 
     * @throws CoreException
     *             raised if an error occured.
     */
    private void initializeTargets() throws CoreException {
        loadAllTargetsFromExtensionPoints();
    }

    /**
     * Load all target definitions available from IDECorePlugin.
     * 
     * @throws CoreException
     *             if a target name is defined twice or a target class cannot be created.
     */
    private void loadAllTargetsFromExtensionPoints() throws CoreException {
        // With no "target" elements contributed, the map stays empty and every per-target call
        // fails with No_Target_Found.
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                IDECorePlugin.PLUGIN_ID, "targetdefinition");
        try {
            ITargetDefinition tgt = null;
            for (IConfigurationElement element : extensionPoint.getConfigurationElements()) {
                if (element.getName().equals("target")) {
                    // validate that the executable extension class to load implements
                    // ITargetDefinition interface.
                    Object target = element.createExecutableExtension("class");
                    String name = element.getAttribute("name");
                    if (target instanceof ITargetDefinition) {
                        // validate that we do not have a previous target with the same name
                        if (targets.get(name) != null) {
                            CoreException ce = new CoreException(
                                    IDECoreMessages.IDECorePlugin_Duplicate_Target_Defined);
                            IDECorePlugin.log(ce);
                            throw ce;
                        }
    
                        tgt = (ITargetDefinition) target;
                        tgt.setName(name);
                        targets.put(name, tgt);
    
                    }
                }
            }
        } catch (org.eclipse.core.runtime.CoreException ex) {
            // Only the message is carried over into the plug-in's own CoreException.
            throw new CoreException(ex.getMessage());
        }
    }

    /**
     * Register listener for a particular target definition.
     * 
     * @param target
     *            The target name.
     * @param events
     *            The events requested by the listener.
     * @param listener
     *            The listener interface.
     * @throws CoreException
     *             raised if the target does not exist.
     */
    public static void addListeners(String target, int events, CoreListener listener)
            throws CoreException {
        ITargetDefinition tgt = null;
        // Same lookup as every per-target method: an unknown target name is logged and then
        // thrown.
        if ((tgt = targets.get(target)) != null) {
            tgt.addListener(events, listener);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Removes listener for a particular target definition.
     * 
     * @param target
     *            The target name.
     * @param listener
     *            The listener to remove. This listener has been previously registered by addListeners.
     *            
     * @throws CoreException
     *             raised if the target doesn't exist.
     */
    public static void removeListeners(String target, CoreListener listener) throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(target)) != null) {
            tgt.removeListener(listener);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Sets a new property on the general configuration file.
     * 
     * @param prop
     *            The property to add to the global file.
     * @throws CoreException
     *             raised if any error occured during add.
     */
    public static void setProperty(IProjectProperty prop) throws CoreException {
        globalSettings.setProperty(prop);
    }

    /**
     * Gets a property value, by key based.
     * 
     * @param key
     *            The property key.
     * @throws CoreException
     *             raised if an error occured while getting the property.
     * @return the value associated to that key.
     */
    public static IProjectProperty getProperty(String key) throws CoreException {
        return globalSettings.getProperty(key);
    }

    /**
     * Removes the generic property associated to the key passed as a parameter.
     * 
     * @param key
     *            The property key.
     */
    public static void removeProperty(String key) throws CoreException {
        globalSettings.removeProperty(key);
    }

    /**
     * Checks if a property key exists in the Global Settings file.
     * 
     * @param key
     *            The property key.
     */
    public static boolean isPropertyAvailable(String key) throws CoreException {
        return globalSettings.isPropertyAvailable(key);
    }

    /**
     * Sets a property for the default ("all") configuration.
     * 
     * @param targetName
     *            Name of the target for which the property is set.
     * @param p
     *            The instance of the IProject object for the component to get.
     * @param key
     *            The property key.
     * @param value
     *            The property value.
     * @throws CoreException
     *             raised if an error occured
     */
    public static void setProperty(String targetName, IProject p, String key, String value)
            throws CoreException {
        // "all" is the configuration name used by every overload that takes no configName.
        IDECorePlugin.setProperty(targetName, p, "all",
                new ProjectProperty(key, value));
    }

    /**
     * Sets the property for a particular configuration.
     * 
     * @param targetName
     *            Name of the target for which the property is set.
     * @param p
     *            The IProject instance for the component.
     * @param configName
     *            The name of the configuration.
     * @param prop
     *            The build property, specify for a particular configuration.
     * @throws CoreException
     *             raised if an error occured.
     */
    public static void setProperty(String targetName, IProject p, String configName,
            IProjectProperty prop) throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            tgt.setProperty(p, configName, prop);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Checks if a property is available in the default ("all") configuration.
     * 
     * @param targetName
     *            Name of the target for which the property value is checked.
     * @param p
     *            The IProject instance for the component.
     * @param key
     *            The property key to check.
     * @throws CoreException
     *             raised if an error occured.
     */
    public static boolean isPropertyAvailable(String targetName, IProject p, String key)
            throws CoreException {
        return IDECorePlugin.isPropertyAvailable(targetName, p, "all",
                key);
    }

    /**
     * Checks if a property is available.
     * 
     * @param targetName
     *            Name of the target for which the property value is checked.
     * @param p
     *            The IProject instance for the component.
     * @param key
     *            The property key to check.
     * @param configName
     *            the property is checked for that configuration.
     * @throws CoreException
     *             raised if an error occured.
     */
    public static boolean isPropertyAvailable(String targetName, IProject p, String configName,
            String key) throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            // An unknown target throws rather than answering false.
            return tgt.isPropertyAvailable(p, configName, key);
        }
        CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
        IDECorePlugin.log(ce);
        throw ce;

    }

    /**
     * Sets a complex property for a particular configuration key.
     * 
     * @param targetName
     *            Name of the target for which the property is set.
     * @param p
     *            The IProject instance for the component.
     * @param value
     *            The complex value to set.
     * @throws CoreException
     *             raised if an error occurred.
     */
    public static void setProperty(String targetName, IProject p, IProjectProperty value)
            throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            tgt.setProperty(p, value);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Gets the property associated to the key in the default ("all") configuration.
     * 
     * @param targetName
     *            Name of the target for which the property is retrieved.
     * @param p
     *            The IProject instance for the component.
     * @param key
     *            The property key to retrieve.
     * @return the value associated to that key.
     * @throws CoreException
     *             raised if an error occurred.
     */
    public static IProjectProperty getProperty(String targetName, IProject p, String key)
            throws CoreException {
        return getProperty(targetName, p, "all", key);
    }

    /**
     * Gets the property associated to the key for the given configuration.
     * 
     * @param targetName
     *            The target name.
     * @param p
     *            The project for which the property is retrieved.
     * @param configName
     *            The configuration name.
     * @param key
     *            The property name.
     * @return the property object corresponding to the properties passed in as parameters.
     * @throws CoreException
     *             raised if an error occurred, or if the target does not exist.
     */
    public static IProjectProperty getProperty(String targetName, IProject p, String configName,
            String key) throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            return tgt.getProperty(p, configName, key);
        }
        CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
        IDECorePlugin.log(ce);
        throw ce;
    }

    /**
     * Gets all properties for a particular project.
     * 
     * @param targetName
     *            Name of the target calling this method.
     * @param p
     *            The IProject instance for the component.
     * @throws CoreException
     *             raised if an error occured.
     * 
     * @return array of the project's properties.
     */
    public static IProjectProperty[] getProperties(String targetName, IProject p)
            throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            return tgt.getProperties(p);
        }
        CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
        IDECorePlugin.log(ce);
        throw ce;
    }

    /**
     * Removes the property for a particular key, under a specified configuration.
     * 
     * @param targetName
     *            Name of the target calling this method.
     * @param p
     *            The IProject instance for the component.
     * @param configName
     *            Name of the configuration the property belongs to.
     * @param key
     *            The property key.
     * @throws CoreException
     *             raised if an error occured.
     * 
     */
    public static void removeProperty(String targetName, IProject p, String configName, String key)
            throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            tgt.removeProperty(p, configName, key);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Removes a previously set property for that project.
     * 
     * @param targetName
     *            Name of the target calling the method.
     * @param p
     *            The IProject instance for the component.
     * @param key
     *            The property key value to remove. This property might have been set by
     *            setProperty() method.
     * @throws CoreException
     *             raised if an error occured.
     * @see setProperty()
     */
    public static void removeProperty(String targetName, IProject p, String key)
            throws CoreException {
        ITargetDefinition tgt = null;
        if ((tgt = targets.get(targetName)) != null) {
            tgt.removeProperty(p, key);
        } else {
            CoreException ce = new CoreException(IDECoreMessages.IDECorePlugin_No_Target_Found);
            IDECorePlugin.log(ce);
            throw ce;
        }
    }

    /**
     * Starts the plug-in: loads the target definitions, notifies them of the open projects,
     * registers for workspace save and resource change events, restores the global settings
     * and initializes the device database.
     * 
     * @throws if
     *             an error occurred
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // point to the current plugin
        plugin = this;
        // The shared instance is set before targets load because log() goes through getDefault(),
        // and loading logs duplicate target names.
        IDECorePlugin.context = context;

        initializeTargets();
        // Targets must be in the map before projects are read; notifyListeners only reaches
        // targets already registered.
        readAllProjects();


        // take part in workspace saves and listen to resource changes
        ISavedState lastState = ResourcesPlugin.getWorkspace().addSaveParticipant(
                IDECorePlugin.PLUGIN_ID, IDECorePlugin.getDefault());
        // PRE_CLOSE and PRE_DELETE are handled directly in resourceChanged. Everything else
        // arrives as POST_CHANGE and is walked through its delta.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(IDECorePlugin.getDefault(),
                IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
                        | IResourceChangeEvent.PRE_DELETE);

        // lastState is null when the workspace holds no saved state for this plug-in, as on the
        // first run. globalSettings then keeps its initial contents.
        if (lastState != null) {
            // restore the global settings file saved with the previous session
            IPath loc = lastState.lookup(new Path(GLOBAL_PROPERTIES_FILE_NAME));
            if (loc != null) {
                IPath statePath = IDECorePlugin.getDefault().getStateLocation();
                // A mapped file that no longer exists is skipped, leaving the initial settings in
                // place instead of failing start.
                if (new File(statePath.append(loc).toPortableString()).exists()) {
                    // the global settings file does exist
                    globalSettings.load(statePath.append(loc).toPortableString());
                }
            }
        }

        // initialize Device Database default file location.
        try {
            // A failure here is only logged, so the plug-in still finishes starting.
            DeviceDatabase.getDefault().initDeviceDatabase();
        } catch (CoreException e) {
            IDECorePlugin.log(e);
        }

        // create a job to update device list database. This might take some time.
        Job deviceDatabaseUpdate = new Job(IDECoreMessages.IDECorePlugin_Initialize_New_Device) {
            protected IStatus run(IProgressMonitor monitor) {
                IStatus status = null;
                try {
                    DeviceDatabase.getDefault().initDeviceDatabase();
                } catch (CoreException e) {
                    // Failures are reported through the returned status with a fixed message; the
                    // exception's own message is not included.
                    status = new Status(IStatus.ERROR, IDECorePlugin.PLUGIN_ID,
                            IDECoreMessages.IDECorePlugin_Device_Database_Initialization_Failed);
                    return status;
                }
                status = new Status(IStatus.OK, IDECorePlugin.PLUGIN_ID,
                        IDECoreMessages.IDECorePlugin_Device_Database_Initialization_Successful);
                return status;
            }
        };
    }

    /**
     * This method is called when the plug-in is stopped.
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // stop taking part in workspace saves and listening to resource changes
        ResourcesPlugin.getWorkspace().removeSaveParticipant(PLUGIN_ID);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(IDECorePlugin.getDefault());
        DeviceDatabase.getDefault().shutdownDeviceDatabase();
        // Only the context is cleared; plugin keeps pointing at this instance, so getDefault()
        // still returns it after stop.
        IDECorePlugin.context = null;
    }

    /**
     * Called after a save has completed. After a full save, the global settings file of the
     * previous save is deleted.
     * 
     */
    public void doneSaving(ISaveContext context) {
        // For example, if the previous save number is 6, ".globalsettings-6" is deleted. The
        // current save's file stays, since the saved mapping now points to it. Deleting a file
        // that is already gone only returns false.
        switch (context.getKind()) {
            case ISaveContext.FULL_SAVE: {
                // saving the whole workspace. remove the previous global settings file.

                // delete the old saved location, if any
                int prevSaveNumber = context.getPreviousSaveNumber();
                String oldFileName = GLOBAL_PROPERTIES_FILE_NAME + "-"
                        + Integer.toString(prevSaveNumber);
                File f = IDECorePlugin.getDefault().getStateLocation().append(oldFileName)
                        .toFile();
                if (f != null)
                    f.delete();
            }
            default:
                break;
        }
    }

    /**
     * Does nothing.
     * 
     */
    public void prepareToSave(ISaveContext context) throws org.eclipse.core.runtime.CoreException {
    }

    /**
     * Called when a save failed. After a full save, the global settings file written by that
     * save is deleted.
     */
    public void rollback(ISaveContext context) {
        // For example, a failed save number 7 deletes ".globalsettings-7". The state area then
        // keeps only the file of the last successful save, which the saved mapping still names.
        switch (context.getKind()) {
            case ISaveContext.FULL_SAVE: {
                // in the case of the full save, if we have not ended up saving, then remove the
                // global settings file.
                String saveFileName = GLOBAL_PROPERTIES_FILE_NAME + "-"
                        + Integer.toString(context.getSaveNumber());
                File f = IDECorePlugin.getDefault().getStateLocation().append(saveFileName)
                        .toFile();
                if (f != null)
                    f.delete();
            }
            default:
                break;
        }
    }

    /**
     * This method is called when the plugin is requested to save one or all of its changes.
     * 
     */

    public void saving(ISaveContext context) throws org.eclipse.core.runtime.CoreException {
        String saveFileName;
        IProject p = null;

        switch (context.getKind()) {
            case ISaveContext.FULL_SAVE:
                // in the case of a full save, the globalsettings file will be dumped into the
                // plug-in's state space. We don't want it to overwrite the previous one though, so
                // give it a new name based on the save number.


                saveFileName = GLOBAL_PROPERTIES_FILE_NAME + "-"
                        + Integer.toString(context.getSaveNumber());
                IPath loc = IDECorePlugin.getDefault().getStateLocation();

                // Returning here skips notification, writing the file and needDelta.
                if (loc == null || saveFileName == null) {
                    return;
                }
                // notify targets for every open project
                IProject[] projList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
                if (projList != null && projList.length > 0) {
                    for (IProject prj : projList) {
                        if (prj.exists() && prj.isOpen()) {
                            try {
                                // Targets are notified before the settings file is written. If any
                                // target throws, the save fails before the file is written, mapped
                                // or its save number requested. The same event code is sent for
                                // full, project and snapshot saves.
                                IDECorePlugin.notifyListeners(new CoreEvent(32768, prj));
                            } catch (CoreException ex) {
                                throw new org.eclipse.core.runtime.CoreException(new Status(IStatus.ERROR,
                                        IDECorePlugin.PLUGIN_ID, ex.getMessage()));
                            }
                        } // if prj.isOpen
                    }
                }

                // write the settings to the file in plugin state area
                try {
                    // Each full save writes a new file named after its save number, for example
                    // ".globalsettings-7" in the state location. The file of save 6 is deleted
                    // only in doneSaving after this save succeeds, and rollback deletes the new
                    // file if this save fails.
                    globalSettings.save(loc.append(saveFileName).toPortableString());
                } catch (CoreException e) {
                    throw new org.eclipse.core.runtime.CoreException(new Status(IStatus.ERROR, IDECorePlugin.PLUGIN_ID,
                            e.getMessage()));
                }
                // register the file with the workspace so that it can be restored in that
                // location.
                context.map(new Path(GLOBAL_PROPERTIES_FILE_NAME), new Path(saveFileName));
                // Without this call the workspace does not remember this save number for the
                // participant. The mapping registered above would then not be offered through the
                // saved state at the next start, and doneSaving of a later save would not see this
                // number as the previous one.
                context.needSaveNumber();
                break;

            // Project saves and snapshots only notify targets; the global settings file is written
            // on full saves only.
            case ISaveContext.PROJECT_SAVE:
                p = context.getProject();
                if (p != null) {
                    try {
                        notifyListeners(new CoreEvent(32768, p));
                    } catch (CoreException ex) {
                        throw new org.eclipse.core.runtime.CoreException(new Status(IStatus.ERROR, IDECorePlugin.PLUGIN_ID,
                                ex.getMessage()));
                    }
                }
                break;

            case ISaveContext.SNAPSHOT:
                // notify targets for the saved project or, if there is none, for every open
                // project.
                p = context.getProject();
                if (p != null) {
                    try {
                        IDECorePlugin.notifyListeners(new CoreEvent(32768, p));
                    } catch (CoreException ex) {
                        throw new org.eclipse.core.runtime.CoreException(new Status(IStatus.ERROR, IDECorePlugin.PLUGIN_ID,
                                ex.getMessage()));
                    }
                } else {
                    projList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
                    if (projList != null && projList.length > 0) {
                        for (IProject prj : projList) {
                            if (prj.exists() && prj.isOpen()) {
                                try {
                                    IDECorePlugin.notifyListeners(new CoreEvent(32768, prj));
                                } catch (CoreException ex) {
                                    throw new org.eclipse.core.runtime.CoreException(new Status(IStatus.ERROR,
                                            IDECorePlugin.PLUGIN_ID, ex.getMessage()));
                                }
                            } // if prj.isOpen
                        }
                    }
                }
                break;

            default:
                break;
        }
        // Asks the workspace to keep a resource delta from this save for the next session. It is
        // reached for every save kind except through the early return above.
        context.needDelta();
    }

    /**
     * Notifies the targets of every open project in the workspace.
     */
    private void readAllProjects() {
        // Called from start and again from earlyStartup, so targets can receive this event twice
        // for the same open project. A failure for one project is logged and the loop moves on to
        // the next.
        IProject[] projList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        if (projList != null && projList.length > 0) {
            for (IProject prj : projList) {
                if (prj.exists() && prj.isOpen()) {
                    try {
                        IDECorePlugin.notifyListeners(new CoreEvent(2, prj));
                    } catch (CoreException ce) {
                        IDECorePlugin.log(ce);
                    }
                }
            }
        }
    }

    /**
     * Notifies the targets of the open projects.
     */
    public void earlyStartup() {
        // call a particular method which will read projects.
        readAllProjects();
    }

    /**
     * Listen to the resource change.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // a project is about to be closed or deleted
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE
                || event.getType() == IResourceChangeEvent.PRE_DELETE) {
            // For PRE_CLOSE and PRE_DELETE the event's resource is the project itself and there is
            // no delta, so these events never reach the visitor below.
            IProject proj = event.getResource().getProject();

            // exists() and isOpen() are checked first because hasNature throws for a missing or
            // closed project, and the && chain keeps it from being called then. Projects without
            // the C nature get no event.
            try {
                // this resource change is enabled to C/C++ projects only.
                if (proj.exists() && proj.isOpen() && proj.hasNature("org.eclipse.cdt.core.cnature")) {

                    try {

                        if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
                            notifyListeners(new CoreEvent(65536,
                                    proj));

                        } else if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
                            notifyListeners(new CoreEvent(131072, proj));

                        } 
                    } catch (CoreException ce) {
                        IDECorePlugin.log(ce);
                    }
                }
                return;
            } catch (org.eclipse.core.runtime.CoreException ce) {
                // A failing nature check is logged and the event is dropped for every target.
                IDECorePlugin.log(ce);
            }
            return;
        }

        // otherwise visit the delta to inspect what is going on.

        IResourceDelta deltaNode = event.getDelta();

        if (deltaNode == null) {
            return;
        }

        try {
            deltaNode.accept(new IResourceDeltaVisitor() {
                             
                /**
                 * This method is called each time a resource has changed under the current node.
                 */
                public boolean visit(IResourceDelta delta) throws org.eclipse.core.runtime.CoreException {

                    // Returning false for an added, opened or removed project stops the visit from
                    // descending, so no file-level events are sent for resources inside it. A
                    // plain project change falls through to return true, and its children are
                    // visited.
                    if (delta.getResource() instanceof IProject) {
                        IProject proj = (IProject) delta.getResource();
                        try {                                                                                             
                            
                            // a project has been added or opened
                            if (delta.getKind() == IResourceDelta.ADDED ||
                                    (delta.getKind() == IResourceDelta.CHANGED
                                    && (delta.getFlags() & IResourceDelta.OPEN) != 0x0)) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        2, proj));
                                return false;

                            }
                            // a project has been removed
                            else if (delta.getKind() == IResourceDelta.REMOVED
                                    || delta.getKind() == IResourceDelta.CHANGED
                                    && (delta.getFlags() & IResourceDelta.REMOVED) != 0x0) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        4, proj));
                                return false;

                            }
                            else if (delta.getKind() == IResourceDelta.CHANGED
                                    || (delta.getKind() == IResourceDelta.CHANGED 
                                    && (delta.getFlags() & IResourceDelta.CHANGED) != 0x0)) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        16, proj));                                        
                            }
                        } catch (CoreException ce) {
                            IDECorePlugin.log(ce);
                        }
                    } 
                    else if (delta.getResource() instanceof IWorkspaceRoot) {
                        return true;
                    } else if (delta.getResource() instanceof IResource) {
                        // a file or folder inside a project
                        try {
                            // this is an addition
                            if (delta.getKind() == IResourceDelta.ADDED
                                    || (delta.getKind() == IResourceDelta.CHANGED 
                                      && (delta.getFlags() & IResourceDelta.ADDED) != 0x0)) {
                                
                                // this notification can be following a 'move' operation.
                                if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0x0) {
                                    IDECorePlugin.notifyListeners(new CoreEvent(
                                     512, new Object[] {
                                        delta.getResource().getProject(),
                                        delta.getMovedFromPath(),
                                        delta.getResource().getFullPath()}));
                                    return false;
                                } 
                                else {
                                    IDECorePlugin.notifyListeners(new CoreEvent(
                                            128, delta.getResource()));
                                }
                            }
                            else if (delta.getKind() == IResourceDelta.REMOVED
                                    || ((delta.getKind() == IResourceDelta.CHANGED)
                                    && (delta.getFlags() & IResourceDelta.REMOVED) != 0x0)) {
                                // Same array layout as the MOVED_FROM branch: project, source
                                // path, then destination path. Here the project is the one of the
                                // source resource.
                                if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0x0) {
                                    // a move stores the source and the destination path names.
                                    IDECorePlugin.notifyListeners(new CoreEvent(
                                         512, new Object[] {
                                            delta.getResource().getProject(),
                                                    delta.getResource().getFullPath(),
                                                    delta.getMovedToPath()}));
                                    return false;
                                } else {
                                    IDECorePlugin.notifyListeners(new CoreEvent(
                                            256,
                                            delta.getResource()));
                                           
                                }
                            } 
                            else if (delta.getKind() == IResourceDelta.REPLACED
                                    || ((delta.getKind() == IResourceDelta.CHANGED)
                                       && (delta.getFlags() & IResourceDelta.REPLACED) != 0x0)) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                          2048,
                                                delta.getResource()));
                            }
                            else if (delta.getKind() == IResourceDelta.CHANGED
                                    && ((delta.getKind() == IResourceDelta.CHANGED)
                                    && ((delta.getFlags() & IResourceDelta.CONTENT) != 0x0))) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        4096,
                                        delta.getResource()));
                            } else if (delta.getKind() == IResourceDelta.CHANGED
                                    && (delta.getKind() == IResourceDelta.CHANGED
                                    && ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0x0))) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        8192,
                                        delta.getResource()));
                            } else if (delta.getKind() == IResourceDelta.CHANGED
                                    && (delta.getKind() == IResourceDelta.CHANGED
                                    && ((delta.getFlags() & IResourceDelta.LOCAL_CHANGED) != 0x0))) {
                                IDECorePlugin.notifyListeners(new CoreEvent(
                                        16384,
                                        delta.getResource()));
                            }
                        } catch (CoreException ce) {
                            IDECorePlugin.log(ce);
                        }
                    } 
                    
                    return true;
                }
            });
        } catch (org.eclipse.core.runtime.CoreException ce) {
            IDECorePlugin.log(ce);
        }
    }
    
    /**
     * Does nothing.
     */
    public static void resetProject(String configuration, IProject proj) { 
    }
}
