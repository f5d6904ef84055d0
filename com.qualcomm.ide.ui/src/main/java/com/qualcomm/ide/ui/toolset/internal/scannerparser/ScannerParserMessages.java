/*
 * Holds localized message strings, which NLS loads into the static fields from the properties
 * bundle named after this class.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerparser;

import org.eclipse.osgi.util.NLS;

public class ScannerParserMessages extends NLS {
	private ScannerParserMessages() {
        // Do not instantiate
    }

    public static String ToolsetSIParser_Unmatched_Brackets_Error;
    
	static {
        NLS.initializeMessages(ScannerParserMessages.class.getCanonicalName(), ScannerParserMessages.class);
    }
}
