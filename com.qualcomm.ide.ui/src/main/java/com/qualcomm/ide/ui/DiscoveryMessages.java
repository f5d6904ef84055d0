/*
 * Holds localized strings for scanner discovery and console messages as public static fields that
 * Eclipse NLS fills in when the class loads; callers read the fields directly and never create an
 * instance.
 */
package com.qualcomm.ide.ui;

import org.eclipse.osgi.util.NLS;

public class DiscoveryMessages extends NLS {

    /**
     * Each String field is assigned from the key of the same name in the DiscoveryMessages
     * properties bundle of this package, so renaming a field means renaming its key too.
     */
    public static String ScannerInfoCollector_Processing;
    public static String ScannerInfoCollector_Updating;

    public static Object ExternalScannerInfoProvider;
    public static String ExternalScannerInfoProvider_Reading_Specs;
    public static String ExternalScannerInfoProvider_Invoking_Command;
    public static String ExternalScannerInfoProvider_Parsing_Output;
    public static String ExternalScannerInfoProvider_Error_Prefix;
    public static String ExternalScannerInfoProvider_Creating_Markers;
    public static String ExternalScannerInfoProvider_Console_Name;
    public static String ExternalScannerInfoProvider_Working_Directory;
    public static String ExternalScannerInfoProvider_Program_Not_In_Path;
    public static String ExternalScannerInfoProvider_Provider_Error;
    public static String DiscoveredPathManager_File_Error_Message;
    public static String ScannerConfigOptionsDialog_siProvider_show_console_label;
    public static String ScannerConfigOptionsDialog_profile_group_label;
    public static String Program_Not_In_Path;

    static {
        // initialize resource bundle
        NLS.initializeMessages(DiscoveryMessages.class.getCanonicalName(), DiscoveryMessages.class);
    }

    private DiscoveryMessages() {
    }
}
