/*
 * Holds localized message strings, filled by NLS at class load from the bundle named by this
 * class's canonical name.
 */
package com.qualcomm.ide.hlos.android;

import org.eclipse.osgi.util.NLS;

public class AndroidMessages
extends NLS {

    static {
        // initialize resource bundle
        NLS.initializeMessages(AndroidMessages.class.getCanonicalName(), AndroidMessages.class);
    }

    /**
     * Thrown as the message when a file check ends neither true nor false.
     */
    public static String Android_File_Status_Unknown;

    private AndroidMessages() {
    }
}
