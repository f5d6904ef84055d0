/*
 * Holds localized wizard, library-integration and plugin dialog strings as public static fields
 * filled in by Eclipse NLS when the class loads.
 */
package com.qualcomm.ide.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Wizard messages
 */

public final class WizardMessages extends NLS {

    // This is an utility class and should not be instantiated
    private WizardMessages() {
    }

    public static String AddLibrary;

    /**
     * Button label and title read by IDEUIPlugin's target connection error dialog, which also uses
     * IDEUIPlugin_IGNORE_ERRORS for its second button.
     */
    public static String IDEUIPlugin_RETRY;
    public static String IDEUIPlugin_TARGET_CONNECTION_ERROR;

    /**
     * Text pieces IDEUIPlugin joins into device notification messages, together with the device
     * type labels below and the notification popup title.
     */
    public static String IDEUIPlugin_HAS_BEEN_ADDED;
    public static String IDEUIPlugin_HAS_BEEN_CONNECTED;
    public static String IDEUIPlugin_HAS_BEEN_DISCONNECTED;
    public static String IDEUIPlugin_SIMULATOR;
    public static String IDEUIPlugin_HARDWARE;
    public static String IDEUIPlugin_UNKNOWN;
    public static String IDEUIPlugin_IGNORE_ERRORS;
    public static String IDEUIPlugin_DEVICE_NOTIFICATION;
    public static String IDEUIPlugin_ERROR_CRETING_SPECS_FILE;

    public static String IntegrateAs;
    public static String CannotAccessFileorDir;
    public static String Configuration;
    public static String Integratelibrary;
    public static String SuccessMessageIntegrateLibrary;
    public static String ErrorMessageIntegrateLibrary;
    public static String LibraryName;
    public static String BuildConfiguration;
    public static String ErrorMessageIncorrectBuildConfiguration;
    public static String ErrorMessageMultipleLibrariesCannotBeIntegrated;

    /**
     * Strings for a project selection wizard page, grouped by the WizardPage_ key prefix.
     */
    public static String WizardPage_title;
    public static String WizardPage_description;
    public static String WizardPage_project_label;
    public static String WizardPage_project_button;
    public static String WizardPage_error_EnterProjectName;
    public static String WizardPage_error_InvalidProjectPath;
    public static String WizardPage_error_ProjectNotExists;
    public static String WizardPage_description_Utest;
    public static String WizardPage_error_NotACProject;
    public static String WizardPage_error_InvalidProjectType;
    public static String WizardPage_ChooseProjectDialog_title;
    public static String WizardPage_ChooseProjectDialog_description;

    public static String NewProjectWizardTitle;
    public static String NewProjectWizardDescription;
    static {
        // Assigns each public static String field the value under the same-named key in the
        // WizardMessages properties bundle of this package, located from the canonical class name.
        NLS.initializeMessages(WizardMessages.class.getCanonicalName(), WizardMessages.class);
    }
}
