/*
 * Holds localized message strings. The static initializer has Eclipse NLS load a properties bundle
 * named after this class's canonical name, and each public static String field is filled with the
 * bundle entry of the same name.
 */
package com.qualcomm.ide.core.device;

import org.eclipse.osgi.util.NLS;

public class DeviceMessages extends NLS {

    static {
        // load message values from bundle file.
        NLS.initializeMessages(DeviceMessages.class.getCanonicalName(), DeviceMessages.class);
    }

    /**
     * Private, so the class is used only through its static message fields.
     */
    private DeviceMessages() {

    }

    public static String Device_Class_Not_Castable;

    public static String Device_Class_Not_Found;

    public static String DeviceDatabase_Device_Finded_Initialization;

    public static String DeviceDatabase_Device_Finded_Initialization_Successful;

    public static String DeviceDatabase_Duplicate_Device_Finder_Defined;

    public static String DeviceDatabase_More_Than_Two_Devices_Connected;

    public static String DeviceDatabase_No_Device_Connected;

    public static String DeviceDatabase_Notify_Device_Database_Events_Listeners;

    public static String DeviceDatabase_Sent_Event_To_Listeners;

    public static String DeviceDatabase_Skipping_Event;
}
