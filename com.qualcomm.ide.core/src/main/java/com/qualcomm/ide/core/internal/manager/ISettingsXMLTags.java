package com.qualcomm.ide.core.internal.manager;

/**
 * Tag and attribute names used in the settings XML. Several constants share a value, for example
 * "project", "name", "workingdirectory" and "argument". Changing one of them does not change the
 * others.
 */
public interface ISettingsXMLTags {

    /**
     * Same value as ROOT below; both name the root "project" element.
     */
    String XML_ROOT = "project";

    String HEXAGON_ELITE_CORE = "core";

    String BUILD_NAME = "BuildName";

    String BUILD_VERSION = "BuildVersion";

    String BUILD_COMPATIBLE_TARGETS = "CompatibleTargets";

    String BUILD_COMPATIBLE_TOOLS = "CompatibleToolsVersion";

    String VAR = "var";

    String ATTR_VAR_NAME = "name";

    String ATTR_VAR_VALUE = "value";

    String ATTR_VAR_TYPE = "type";

    // ******************************************
    // Settings Descriptor file properties
    // ******************************************

    // Actions after building
    String BUILD_ACTION = "build";

    // Actions before running on device.
    String RUN_ACTION = "run";

    // Actions before debugging on device.
    String DEBUG_ACTION = "debug";

    // Actions before copying in device launch configurations.
    String LAUNCH_ACTION = "launch";

    // Information about Environment variables
    String ENVIRONMENT = "environment";

    // Name of the Environment variable
    String ATTR_ENV_NAME = "name";

    // Cdt type of the Environment variable
    String ATTR_ENV_CDTTYPE = "cdttype";

    // Eclipse type of the Environment variable
    String ATTR_ENV_TYPE = "type";

    // Value of the Environment variable
    String CHILD_ENV_VALUE = "value";

    // Executing command-line information.
    String COMMAND = "runExecutable";

    // Type of the command.
    String ATTR_COMMAND_TYPE = "type";

    // Working directory information.
    String CHILD_COMMAND_WD = "workingdirectory";

    // File name.
    String CHILD_COMMAND_FILE = "file";

    // Argument information.
    String CHILD_COMMAND_ARGS = "argument";

    String ATTR_COMMAND_MODE = "mode";

    // ******************************************
    // Build System properties
    // ******************************************
    String ROOT = "project";

    String BUILD_TARGET = "buildtarget";

    String ATTR_IS_DEFAULT = "default";

    String ATTR_IS_CLEAN = "clean";

    /**
     * Same value as CHILD_COMMAND_WD.
     */
    String CHILD_WORKING_DIR = "workingdirectory";

    /**
     * Same value as CHILD_COMMAND_ARGS.
     */
    String CHILD_ARGUMENT = "argument";

    // ********************************************
    // Simulator properties
    // ********************************************
    String ATTR_SIMULATOR_ID = "id";

    String CHILD_SIMULATOR = "simulator";

    String LAUNCH_DEBUGGER = "debugger";

    // ********************************************
    // Debugger properties
    // ********************************************
    String DEBUGGER_BREAK = "break";

    String BREAK_SYMBOL = "symbol";

    String BREAK_COMMAND = "command";

}
