/*
 * Fills the public static String fields with localized text when the class is initialized, through
 * Eclipse NLS. NLS takes each field's value from the bundle entry whose key matches the field
 * name. Some of these values are used by the workspace dialog as preference keys, not only as
 * display text, so changing their text changes where settings are stored.
 */
package com.qualcomm.ide.ui.dialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * The canonical class name is the bundle base name, so NLS looks for a Messages properties
     * file in this package.
     */
    private static final String BUNDLE_NAME = Messages.class.getCanonicalName();

    public static String ChooseWorkspaceDialog_ABOUT_WORKSPACE;
    public static String ChooseWorkspaceDialog_BACKING_STORE_EXCEPTION;
    public static String ChooseWorkspaceDialog_BROWSE;
    public static String ChooseWorkspaceDialog_CHOOSE_WORKSPACE;
    public static String ChooseWorkspaceDialog_EXCEPTION_THROWN;
    public static String ChooseWorkspaceDialog_PICK_WORKSPACE;
    public static String ChooseWorkspaceDialog_REMEMBER_WORKSPACE;
    public static String ChooseWorkspaceDialog_ROOT_PATH;
    public static String ChooseWorkspaceDialog_SELECT_DIRECTORY;
    public static String ChooseWorkspaceDialog_SELECT_WORKSPACE;
    public static String ChooseWorkspaceDialog_WORKSPACE_MESSAGE;
    public static String ChooseWorkspaceDialog_WORKSPACE_NOT_CREATED;
    public static String CHOOSEWORKSPACEDIALOG_MAX_RECENT_WORKSPACES;
    public static String CHOOSEWORKSPACEDIALOG_RECENT_WORKSPACES;
    public static String CHOOSEWORKSPACEDIALOG_RECENT_WORKSPACES_PROTOCOL;
    public static String CHOOSEWORKSPACEDIALOG_SHOW_WORKSPACE_SELECTION_DIALOG;
    public static String CHOOSEWORKSPACEDIALOG_WORKSPACE_COULD_NOT_BE_CREATED_ERROR;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
