/*
 * Holds the view's user-visible strings as public static fields: NLS.initializeMessages fills each
 * field from the key of the same name in the resource bundle named after this class's canonical
 * name. The private constructor keeps the class from being instantiated.
 */
package com.qualcomm.ide.ui.views;

import org.eclipse.osgi.util.NLS;

/**
 * English string for the device database view
 */
public class DeviceDatabaseMessages extends NLS {

    public static String DeviceDatabaseView_Name;
    
    public static String DeviceDatabaseView_Value;

    public static String DeviceDatabaseView_Restart_MenuItem;
    
    public static String DeviceDatabaseView_ErrorRefreshingDevices;

    public static String DeviceDatabaseView_ConfirmRestartDeviceTitle;

    public static String DeviceDatabaseView_ConfirmRestartDeviceMessage;

    public static String DeviceDatabaseView_DevicesRestartErrorTitle;

    public static String DeviceDatabaseView_DevicesRestartErrorMessage;

    public static String DeviceDatabaseView_InvalidDevice;

    public static String DeviceDatabaseView_DeviceRestartFailure;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(DeviceDatabaseMessages.class.getCanonicalName(), DeviceDatabaseMessages.class);
    }

    private DeviceDatabaseMessages() {
    }
}
