/*
 * Runs a one-page JFace wizard that edits two stored device database settings: the refresh time
 * period and whether device connected/disconnected notifications are shown. addPages creates the
 * page. createPageControls then fills its controls from the IDECorePlugin properties, keeping
 * defaults and showing an error dialog when a value cannot be read. performFinish reads the page
 * back, applies each value to the running component and saves it as a property. Each setting has
 * its own try block, so a failure with one does not stop the other.
 */
package com.qualcomm.ide.ui.wizard;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.device.DeviceDatabase;
import com.qualcomm.ide.core.device.DeviceDatabaseProperties;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.core.properties.ProjectProperty;
import com.qualcomm.ide.ui.IDEUIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The Wizard provide a way to change default setting for device database refresh time period and 
 * allow user to enable or disable display device notification
 */

public class DeviceDatabasePropertiesWizard extends Wizard {
    /**
     * Created in addPages and used by createPageControls and performFinish, so those must run
     * after addPages.
     */
    protected DeviceDatabasePropertiesWizardPage propertiesPage;

    /**
     * Kept unmodified for the page name and title, while the wizard's own window title gets "..."
     * appended.
     */
    private String windowTitle;

    public DeviceDatabasePropertiesWizard(final String windowTitle) {
        this.windowTitle = windowTitle;
        setWindowTitle(windowTitle + "...");
        setNeedsProgressMonitor(true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // The window title serves as both page name and page title, and null means no title image.
        propertiesPage = new DeviceDatabasePropertiesWizardPage(this.windowTitle, this.windowTitle, null);
        propertiesPage.setDescription("Provide options for configuring device database");
        propertiesPage.setTitle(this.windowTitle);
        addPage(propertiesPage);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    public void createPageControls(Composite pageContainer) {
        // The page controls must exist before the setters below are called, because the page's
        // setters return false and do nothing while the text field or check box is still null.
        super.createPageControls(pageContainer);
        //Restore device dabase refresh time 
        int deviceDbRefreshTimePeriod = 1;//default value for device database refresh time (in seconds)
        // If the property is absent, the default of 1 stays. If parsing throws, the assignment
        // never happens, so the default also stays and the dialog reports it.
        try {
            IProjectProperty deviceDBproperty = IDECorePlugin
                    .getProperty(DeviceDatabaseProperties.DEVICE_DATABASE_REFRESH_TIME_PERIOD);
            if (deviceDBproperty != null) {
                deviceDbRefreshTimePeriod = Integer.parseInt(deviceDBproperty.getValue().toString());
            }
        } catch (Exception e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "Unable to restore device database refresh time period",
                                    "Device database refresh time period set to default value: " + deviceDbRefreshTimePeriod
                                            + "\n" + e.getMessage());
        }
        // The page's setter ignores values outside 0 to 60, so a stored 90, for example, leaves
        // the field unchanged.
        propertiesPage.setDeviceDbRefreshTimePeriod(deviceDbRefreshTimePeriod);

        //Resore display device notification property
        boolean displayDeviceNotification = true; //Default is enabled  
        try {
            IProjectProperty displayNotificationProperty = IDECorePlugin
                    .getProperty(DeviceDatabaseProperties.DISPLAY_DEVICE_NOTIFICATION);
            if (displayNotificationProperty != null) {
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // stored string, such as "yes", turns notifications off.
                displayDeviceNotification = Boolean.valueOf(displayNotificationProperty.getValue().toString())
                        .booleanValue();
            }
        } catch (Exception e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "Unable to restore display device notification property",
                                    "Display device notification is enabled (default behaviour)\n" + e.getMessage());
        }
        propertiesPage.setDisplayDeviceNotification(displayDeviceNotification);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {

        //Update value for DeviceDbRefreshTimePeriod
        int deviceDbSleepTimePeriod = propertiesPage.getDeviceDbRefreshTimePeriod();
        // The running device database gets the new period before it is saved. A CoreException from
        // either call shows an error, and the notification block below still runs.
        try {
            //Set new value for device database refresh time
            DeviceDatabase.getDefault().setDeviceDatabaseThreadSleep(deviceDbSleepTimePeriod);

            //Save configuration in the property component of IDE Core
            IDECorePlugin.setProperty(new ProjectProperty(DeviceDatabaseProperties.DEVICE_DATABASE_REFRESH_TIME_PERIOD,
                                                          Integer.toString(deviceDbSleepTimePeriod)));

        } catch (CoreException e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "Unable to save new values",
                                    e.getMessage());

        }
        //Update display device notification property
        boolean displayDeviceNotification = propertiesPage.getDisplayDeviceNotification();
        // The new notification setting is applied to the UI plugin first and then stored as a
        // string, "true" or "false", which createPageControls reads back next time.
        try {
            //Set new notification property
            IDEUIPlugin.getDefault().displayDeviceNotification(displayDeviceNotification);

            //Save configuration in the property component
            IDECorePlugin.setProperty(new ProjectProperty(DeviceDatabaseProperties.DISPLAY_DEVICE_NOTIFICATION,
                                                          Boolean.toString(displayDeviceNotification)));

        } catch (CoreException e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "Unable to save new values",
                                    e.getMessage());

        }
        // Returns true even after an error dialog, so Finish always closes the wizard.
        return true;

    }
}
