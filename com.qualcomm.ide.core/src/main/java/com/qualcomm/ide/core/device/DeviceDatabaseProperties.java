package com.qualcomm.ide.core.device;

/**
 * 
 *         Property constants, used during the initialization process of the Device database.</br>
 *         These constants define the names of properties used in the project file.
 */
public class DeviceDatabaseProperties {

    /**
     * The sampling period of the device database.
     */
    public static String DEVICE_DATABASE_REFRESH_TIME_PERIOD = "DEVICE_DATABASE_REFRESH_TIME_PERIOD";

    /**
     * Whether device notifications are displayed.
     */
    public static String DISPLAY_DEVICE_NOTIFICATION = "DISPLAY_DEVICE_NOTIFICATION";

}
