/*
 * Holds the UI strings as public static String fields, grouped into sections named after the
 * classes that read them. NLS fills them all once, when the class is first loaded, so every field
 * has its value before any caller can read it. The static initializer passes the class's canonical
 * name to NLS.initializeMessages. NLS then loads the matching properties bundle and sets each
 * field from the key with exactly the same name, case included. Callers only read the fields and
 * never create an instance.
 */
package com.qualcomm.ide.application;

import org.eclipse.osgi.util.NLS;

/**
 * Project specific NLS utility class.
 */
public class Messages extends NLS {
	/*******************************************************************************
	 * QualcommIDEApplication - start
	 *******************************************************************************/
	public static String QualcommIDEApplication_EXCEPTION_THROWN;
	/**
	 * QualcommIDEApplication.start passes this to QualcommIDE.log when choosing or setting the
	 * workspace throws. If the loaded text is blank, log falls back to the exception's own
	 * message, and to its toString when that message is null.
	 */
	public static String QualcommIDEApplication_EXCEPTION_THROWN_IN_INSTANCE_LOCATION;
	/**
	 * Used as the protocol argument of new URL(protocol, null, path) for the chosen workspace. If
	 * the text is not a protocol URL accepts, the constructor throws, and the start loop logs the
	 * error, shows it and prompts again.
	 */
	public static String QualcommIDEApplication_FILE;
	/*******************************************************************************
	 * QualcommIDEApplication - end
	 *******************************************************************************/
	
	
	/*******************************************************************************
	 * QualcommIDEActionBarAdvisor - start
	 *******************************************************************************/
	public static String QualcommIDEActionBarAdvisor_Add_Bookmark;
	/**
	 * These fields must stay non-final, because a static final field cannot be assigned by
	 * reflection after class initialization.
	 */
	public static String QualcommIDEActionBarAdvisor_NEXT_ANNOTATION;
	public static String QualcommIDEActionBarAdvisor_PREVIOUS_ANNOTATION;

	/**
	 * If a key is missing from the bundle, NLS assigns placeholder text naming the missing
	 * message. A typo in a key therefore shows up as visible text rather than as a null.
	 */
	public static String QualcommIDEActionBarAdvisor_BACK;
	public static String QualcommIDEActionBarAdvisor_COPY;
	public static String QualcommIDEActionBarAdvisor_CUT;
	public static String QualcommIDEActionBarAdvisor_DELETE;
	public static String QualcommIDEActionBarAdvisor_FORWARD;
	public static String QualcommIDEActionBarAdvisor_MOVE;
	public static String QualcommIDEActionBarAdvisor_PASTE;
	public static String QualcommIDEActionBarAdvisor_PREFERENCES;
	public static String QualcommIDEActionBarAdvisor_PRINT;
	public static String QualcommIDEActionBarAdvisor_PROPERTIES;
	public static String QualcommIDEActionBarAdvisor_QUIT;
	public static String QualcommIDEActionBarAdvisor_REDO;
	public static String QualcommIDEActionBarAdvisor_RENAME;
	public static String QualcommIDEActionBarAdvisor_SAVE_ALL;
	public static String QualcommIDEActionBarAdvisor_SAVE_FILE;
	public static String QualcommIDEActionBarAdvisor_SAVE_FILE_AS;
	public static String QualcommIDEActionBarAdvisor_UNDO;

	/**
	 * Adding a label needs both a field here and a key of the same spelling in the properties
	 * file. Changing either one alone breaks the match.
	 */
	public static String QualcommIDEActionBarAdvisor_ABOUT_HEXAGON_IDE;
	public static String QualcommIDEActionBarAdvisor_CLOSE;
	public static String QualcommIDEActionBarAdvisor_CLOSE_ALL;
	public static String QualcommIDEActionBarAdvisor_CLOSE_ALL_PERSPECTIVE;
	public static String QualcommIDEActionBarAdvisor_CLOSE_PERSPECTIVE;
	public static String QualcommIDEActionBarAdvisor_FIND_TEXT;
	public static String QualcommIDEActionBarAdvisor_GO_INTO;
	public static String QualcommIDEActionBarAdvisor_RESET_PERSPECTIVE;
	public static String QualcommIDEActionBarAdvisor_SAVE_PERSPECTIVE;
	public static String QualcommIDEActionBarAdvisor_SELECT_ALL;

	public static String QualcommIDEActionBarAdvisor_DYNAMIC_HELP;
	public static String QualcommIDEActionBarAdvisor_HELP_CONTENTS;

	public static String QualcommIDEActionBarAdvisor_NEW;
	public static String QualcommIDEActionBarAdvisor_NEW_EDITOR;
	public static String QualcommIDEActionBarAdvisor_NEW_ID;
	public static String QualcommIDEActionBarAdvisor_NEW_WINDOW;
	public static String QualcommIDEActionBarAdvisor_OPEN_PERSPECTIVE;
	public static String QualcommIDEActionBarAdvisor_REFRESH;
	public static String QualcommIDEActionBarAdvisor_SHOW_IN_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_SHOW_VIEW;
	public static String QualcommIDEActionBarAdvisor_SHOWN_IN_LABEL;
	public static String QualcommIDEActionBarAdvisor_SHOW_VIEW_LABEL;
	public static String QualcommIDEActionBarAdvisor_IMPORT_FROM_DISK;
	public static String QualcommIDEActionBarAdvisor_EXPORT;
	public static String QualcommIDEActionBarAdvisor_REVERT;

	/**
	 * The value is returned exactly as stored, so any mnemonic marker or formatting in the bundle
	 * text reaches the menu unchanged.
	 */
	public static String QualcommIDEActionBarAdvisor_EDIT_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_FILE_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_GO_TO_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_HELP_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_NAVIGATE_MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_PROJECT__MENU_MANAGER;
	public static String QualcommIDEActionBarAdvisor_SEARCH;
	public static String QualcommIDEActionBarAdvisor_WINDOW_MENU_MANAGER;
	/*******************************************************************************
	 * QualcommIDEActionBarAdvisor - end
	 *******************************************************************************/
	
	
	/*******************************************************************************
	 * QualcommIDEWorkbenchAdvisor - start
	 *******************************************************************************/
	public static String QualcommIDEWorkbenchAdvisor_CANCEL;
	/**
	 * Any {0}-style argument marker in these values stays literal until the reading code passes
	 * the value through NLS.bind.
	 */
	public static String QualcommIDEWorkbenchAdvisor_ERROR_WHILE_SAVING;
	public static String QualcommIDEWorkbenchAdvisor_SAVING_WORKSPACE;
	public static String QualcommIDEWorkbenchAdvisor_INVOCATION_EXCEPTION_WHILE_DISCONNECTING;
	public static String QualcommIDEWorkbenchAdvisor_INTERRUPTED_EXCEPTION_WHILE_DISCONNECTING;
	/*******************************************************************************
	 * QualcommIDEWorkbenchAdvisor - end
	 *******************************************************************************/
	
	
	/*******************************************************************************
	 * QualcommIDEWorkbenchWindowAdvisor - start
	 *******************************************************************************/
	public static String QualcommIDEWorkbenchWindowAdvisor_0;
	/**
	 * These keys are numbered, not named, so only the bundle shows what each one holds.
	 */
	public static String QualcommIDEWorkbenchWindowAdvisor_1;
	public static String QualcommIDEWorkbenchWindowAdvisor_2;
	public static String QualcommIDEWorkbenchWindowAdvisor_3;
	public static String QualcommIDEWorkbenchWindowAdvisor_4;
	/**
	 * NLS matches names character by character, so the properties key must use this exact
	 * spelling.
	 */
	public static String QualcommIDEWorkbenchWindowAdvisor_ALWAYS_EXIT_WITHOT_PROMPT;
	public static String QualcommIDEWorkbenchWindowAdvisor_REALLY_EXIT;
	public static String QualcommIDEWorkbenchWindowAdvisor_EXIT_PROMPT_ON_CLOSE_LAST_WINDOW;
	public static String QualcommIDEWorkbenchWindowAdvisor_EXIT_HEXAGON;
	/*******************************************************************************
	 * QualcommIDEWorkbenchWindowAdvisor - end
	 *******************************************************************************/
	
	
	/*******************************************************************************
	 * Workbench - start
	 *******************************************************************************/
	public static String Workbench_print;
	/**
	 * Same rule as above: one field per key, filled once at class load.
	 */
	public static String Workbench_printToolTip;
	/*******************************************************************************
	 * Workbench - end
	 *******************************************************************************/
	
	// Initialize messages.
	static {
		// The canonical name is the fully qualified class name, so NLS looks for the bundle beside
		// this class in its package and tries locale-specific variants before the base file.
		NLS.initializeMessages(Messages.class.getCanonicalName(), Messages.class);
	}

	/**
	 * The private constructor prevents instances; NLS fills static fields and needs no object to
	 * do so.
	 */
	private Messages() {
		// Do not instantiate
	}
}
