/*
 * Starts and stops the UI plugin and ties the device database to user-facing dialogs. On start it
 * records the shared instance, makes sure specs.c and specs.cpp exist in the plugin state area,
 * registers a listener that turns connection error messages into a Retry/Ignore dialog, and reads
 * core properties to set the database refresh period and decide whether device notifications are
 * shown. The notification listener is kept in a field so displayDeviceNotification can add or
 * remove it later, and stop unregisters both listeners. Dialogs are posted to the SWT display
 * thread with asyncExec.
 */
package com.qualcomm.ide.ui;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.device.Device;
import com.qualcomm.ide.core.device.DeviceDatabase;
import com.qualcomm.ide.core.device.DeviceDatabaseListener;
import com.qualcomm.ide.core.device.DeviceDatabaseProperties;
import com.qualcomm.ide.core.device.IDeviceListener;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.ui.views.PopUpDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class IDEUIPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.qualcomm.ide.ui";

    // The shared instance
    private static IDEUIPlugin plugin;

    // Whether debugging output is enabled
    public static boolean Debug = false;

    /** Device database listener */
    private DeviceDatabaseListener devicedbListener;

    /** Device listener*/
    private IDeviceListener deviceListener;



    /**
     * Returns the shared instance.
     */
    public static IDEUIPlugin getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must precede any call to log(), which goes through getDefault(); it is cleared again
        // first thing in stop.
        plugin = this;
        createSpecsFile();
        // The listener is kept in devicedbListener so stop can remove it.
        DeviceDatabase.getDefault().addListener(devicedbListener = new DeviceDatabaseListener() {
            public void handleEvent(final String message) {
                // Dialog work is queued with asyncExec so it runs on the display thread whichever
                // thread raised the event; null or blank messages are dropped.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (message != null && message.trim().length() > 0) {
                            MessageDialog dialog =
                                    new MessageDialog(
                                            null,
                                            WizardMessages.IDEUIPlugin_TARGET_CONNECTION_ERROR,
                                            null,
                                            message,
                                            MessageDialog.ERROR,
                                            new String[] { WizardMessages.IDEUIPlugin_RETRY, WizardMessages.IDEUIPlugin_IGNORE_ERRORS },
                                            0);
                            // open() returns the index of the pressed button in the labels array:
                            // 1 is Ignore and sets IGNORE_ERROR, while Retry (0) or any other
                            // result sets ENABLE.
                            if (dialog.open() == 1) {
                                DeviceDatabase.getDefault()
                                        .setDeviceDatabaseState(DeviceDatabase.IGNORE_ERROR);
                            }
                            else {
                                DeviceDatabase.getDefault()
                                        .setDeviceDatabaseState(DeviceDatabase.ENABLE);
                            }
                        }
                    }
                });
            }
        });

        // Stays true if the property is missing or reading properties throws a CoreException.
        boolean displayNotification = true; // enabled by default
        try {
            IProjectProperty property =
                    IDECorePlugin.getProperty(DeviceDatabaseProperties.DISPLAY_DEVICE_NOTIFICATION);

            if (property != null) {
                // Boolean.valueOf yields true only for the text true in any letter case; any other
                // value, such as yes, turns notifications off.
                displayNotification =
                            Boolean.valueOf(property.getValue().toString());
            }
            IProjectProperty period =
                    IDECorePlugin.getProperty(DeviceDatabaseProperties.DEVICE_DATABASE_REFRESH_TIME_PERIOD);
            if (period != null) {
                // The property text must parse as an int; NumberFormatException is not a
                // CoreException, so the catch below does not handle it.
                DeviceDatabase.getDefault().setDeviceDatabaseThreadSleep(Integer.parseInt(period.getValue().toString()));
            }

        }
        catch (CoreException e) {
            log(e);
        }
        // Called outside the try so notifications are still set up after a property read fails.
        displayDeviceNotification(displayNotification);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Clearing the shared instance first means getDefault() returns null during and after
        // shutdown.
        plugin = null;
        DeviceDatabase.getDefault().removeListener(devicedbListener);
        // deviceListener is null here when notifications were turned off.
        DeviceDatabase.getDefault().removeListener(deviceListener);
        super.stop(context);
    }

    /**
     * Logs an exception to Eclipse's log.
     *
     * @param throwable The exception to be logged.
     */
    public static void log(Exception throwable) {
        // Only the exception's message is recorded, with no stack trace, and the plugin must be
        // started because getDefault() is used.
        getDefault().getLog().log(
                new Status(IStatus.ERROR, PLUGIN_ID, throwable.getMessage()));
    }

    /**
     * Creates the specs.c and specs.cpp files in the plugin state location
     * if they do not exist yet.
     */
    private void createSpecsFile() {
        // The state location is this plugin's own writable folder in the workspace metadata.
        IPath path = getStateLocation();

        String[] fileNames = new String[] {"specs.c", "specs.cpp"};

        for (String fileName : fileNames) {
            IPath specs = path.append(fileName);
            File specsFile = specs.toFile();
            // Existing files are left as they are; a new one gets just a single newline character.
            if (specsFile.exists() == false) {
                try {
                    try (FileOutputStream file = new FileOutputStream(specsFile)) {
                        file.write('\n');
                    }
                } catch (final IOException e) {
                    // A write failure is shown in an error dialog posted to the display thread,
                    // and the loop goes on with the next file name.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    WizardMessages.IDEUIPlugin_ERROR_CRETING_SPECS_FILE,
                                    e.getMessage());
                        }
                    });
                }
            }
        }
    }

    /**
     * Convenience method which returns the active workbench window
     *
     * @return the active workbench window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Returns the current structured selection, or the file of the active
     * editor if the selection is not structured.
     *
     * @return the current selection, or an empty selection
     */
    public static IStructuredSelection getCurrentSelection() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window == null) {
            // No active window, which is also what the workbench reports when called off the
            // display thread, gives an empty selection.
            return StructuredSelection.EMPTY;
        }
        ISelection selection = window.getSelectionService().getSelection();
        if (selection instanceof IStructuredSelection) {
            return (IStructuredSelection) selection;
        }

        // A non-structured selection, such as text in an editor, falls back to the file open in
        // the active editor; editors whose input is not a workspace file give an empty selection.
        IWorkbenchPart part = window.getPartService().getActivePart();
        if (part instanceof IEditorPart) {
            IEditorInput input = ((IEditorPart) part).getEditorInput();
            if (input instanceof IFileEditorInput) {
                IFile file = ((IFileEditorInput) input).getFile();

                if (file == null) return StructuredSelection.EMPTY;
                return new StructuredSelection(file);
            }
        }
        return StructuredSelection.EMPTY;
    }

    /**
     * Returns the notification message for the device notification popup
     *
     * @param device
     * @param event
     *            Event type
     *
     * @return Message
     */
    private String getDeviceNotificationMessage(Device device, int event) {
        String message = ""; //$NON-NLS-1$
        String deviceTypeName = ""; //$NON-NLS-1$
        int deviceType = device.getDeviceType();

        if (deviceType == Device.HARDWARE) {
            deviceTypeName = WizardMessages.IDEUIPlugin_HARDWARE;
        }
        else if (deviceType == Device.SIMULATOR) {
            deviceTypeName = WizardMessages.IDEUIPlugin_SIMULATOR;
        }
        else {
            deviceTypeName = WizardMessages.IDEUIPlugin_UNKNOWN;
        }
        // Example: a hardware device named Board1 that was added yields Board1, the hardware label
        // in parentheses, then the has-been-added text; an event value matching none of the three
        // branches returns an empty string.
        if (event == IDeviceListener.DEVICE_ADDED) {
            message = device.getName() + " (" + //$NON-NLS-1$
                    deviceTypeName + ") " + WizardMessages.IDEUIPlugin_HAS_BEEN_ADDED; //$NON-NLS-1$
        }
        else if (event == Device.CONNECTED) {
            message = device.getName() + " (" + //$NON-NLS-1$
                    deviceTypeName + ") " + WizardMessages.IDEUIPlugin_HAS_BEEN_CONNECTED; //$NON-NLS-1$
        }
        else if (event == Device.DISCONNECTED) {
            message =
                    device.getName() + " (" + //$NON-NLS-1$
                            deviceTypeName + ") " + WizardMessages.IDEUIPlugin_HAS_BEEN_DISCONNECTED; //$NON-NLS-1$
        }
        return message;
    }

    /**
     * Displays a device notification alert or removes it based on the
     * displayNotification.
     *
     * @throws CoreException
     */
    public void displayDeviceNotification(boolean displayNotification) throws CoreException {
        // Both branches return early when the listener is already in the requested state, so
        // repeated calls are harmless.
        if (displayNotification) {
            addDeviceDBListener();
        }
        else {
            removeDeviceListener();
        }
    }

    /**
     * Adds a device database listener to notify the user when a device is
     * plugged or unplugged.
     *
     * @throws CoreException
     */
    private void addDeviceDBListener() throws CoreException {
        // If the listener is already added
        if (deviceListener != null) {
            return;
        }
        // The field is assigned inside the argument, before addListener runs, so a later
        // removeDeviceListener can find this listener.
        DeviceDatabase.getDefault().addListener(
                deviceListener = new IDeviceListener() {
                    public void handleEvent(final Device device, final int event) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                device.isDeviceDirty();
                                // Only hardware devices pop up a notice; simulator and other
                                // device types produce nothing.
                                if (device.getDeviceType() == Device.HARDWARE) {
                                    // The popup is parented to whatever shell is active when the
                                    // runnable executes, and the same notification label serves as
                                    // both of its title strings.
                                    PopUpDialog pd =
                                            new PopUpDialog(
                                                    Display.getDefault().getActiveShell(),
                                                    SWT.TOOL,
                                                    false, false, false, true, false,
                                                    WizardMessages.IDEUIPlugin_DEVICE_NOTIFICATION,
                                                    WizardMessages.IDEUIPlugin_DEVICE_NOTIFICATION,
                                                    getDeviceNotificationMessage(device, event));
                                    pd.open();
                                }
                            }
                        });
                    }

                    public int getType() {
                        // Returns the three IDeviceListener event constants combined with bitwise
                        // OR.
                        return IDeviceListener.DEVICE_REMOVED | IDeviceListener.DEVICE_ADDED
                                | IDeviceListener.DEVICE_CONNECTED;
                    }
                });
    }

    /**
     * Removes the device database listener
     *
     * @throws CoreException
     */
    private void removeDeviceListener() throws CoreException {
        if (deviceListener == null) {
            return;
        }
        DeviceDatabase.getDefault().removeListener(deviceListener);
        // Clearing the field lets a later addDeviceDBListener register a fresh listener instead of
        // returning early.
        deviceListener = null;
    }
}
