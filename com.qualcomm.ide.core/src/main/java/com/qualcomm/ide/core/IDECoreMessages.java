package com.qualcomm.ide.core;

import org.eclipse.osgi.util.NLS;

/**
 * This class is the internationalization class for the com.qualcomm.ide.core
 * plugin.
 * <p />
 * Messages are loaded from the properties bundle named after this class. For
 * every other locale installed with eclipse, the corresponding
 * [bundle]_[localecode].properties file will be used to resolve messages.
 * 
 */
public class IDECoreMessages extends NLS {

	/**
	 * Each field is filled at class load by NLS from the key of exactly the same name, so renaming
	 * a field means renaming its properties key, and the fields cannot be final.
	 */
	public static String IDECoreUtils_Error_Running_Process;

	public static String IDECoreUtils_Error_While_Running;

	public static String IDECoreUtils_Running;

	public static String IDECoreUtils_Unsupported_Option_Type;

	public static String IDECoreUtils_Console_Is_Null;

	public static String IDECorePlugin_No_Target_Found;

	public static String IDECorePlugin_Duplicate_Target_Defined;

	public static String IDECorePlugin_Initialize_New_Device;

	public static String IDECorePlugin_Device_Database_Initialization_Failed;

	public static String IDECorePlugin_Device_Database_Initialization_Successful;

	public static String IDECoreUtils_Device_Database_Refresh_Error_Title;

	public static String IDECoreUtils_Device_Database_Timeout_Description;

	public static String IDECoreUtils_Device_Database_Refresh_Error_Description;
	
	/**
	 * The key must match this upper-case spelling exactly, since lookup is case-sensitive.
	 */
	public static String IDECoreUtils_PROJECT_FILE_IS_READ_ONLY;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(IDECoreMessages.class.getCanonicalName(), IDECoreMessages.class);
	}

}
