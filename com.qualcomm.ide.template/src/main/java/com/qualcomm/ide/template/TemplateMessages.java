package com.qualcomm.ide.template;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the externalized Strings that are used by classes in the
 * template component.
 */
public class TemplateMessages
extends NLS {

    /**
     * Each field is filled from the key of the same name in the TemplateMessages bundle of this
     * package, so renaming a field means renaming its key.
     */
    public static String Error_Creating_New_Hexagon_Project;
    public static String Error_Building_New_Hexagon_Project;
    public static String Error_Duplicate_New_Hexagon_Project;
    public static String Error_Creating_New_Configurations_for_New_Hexagon_Project;
    public static String TemplateCoreUtils_Error_Creating_Template_File;
    public static String TemplateCoreUtils_Error;
    public static String TemplateCoreUtils_Template_Path_Not_Found;

    static {
        // initialize resource bundle
        NLS.initializeMessages(TemplateMessages.class.getCanonicalName(), TemplateMessages.class);
    }

}
