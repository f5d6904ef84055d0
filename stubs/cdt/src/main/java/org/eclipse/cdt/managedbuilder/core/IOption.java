/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** A build option: a value of one of the types below. */
public interface IOption {
    int BOOLEAN = 0;
    int STRING = 1;
    int ENUMERATED = 2;
    int STRING_LIST = 3;
    int INCLUDE_PATH = 4;
    int PREPROCESSOR_SYMBOLS = 5;
    int LIBRARIES = 6;
    int OBJECTS = 7;
    int INCLUDE_FILES = 8;
    int LIBRARY_PATHS = 9;
    int LIBRARY_FILES = 10;
    int MACRO_FILES = 11;

    String getBaseId();

    int getValueType() throws BuildException;

    /** Boolean for BOOLEAN, String for STRING and ENUMERATED (the enum id), a mutable List of String otherwise. */
    Object getValue();

    String getStringValue() throws BuildException;

    String[] getStringListValue() throws BuildException;

    String[] getIncludePaths() throws BuildException;

    String[] getDefinedSymbols() throws BuildException;

    String[] getLibraries() throws BuildException;

    String[] getUserObjects() throws BuildException;

    String[] getLibraryPaths() throws BuildException;

    String[] getLibraryFiles() throws BuildException;

    String getEnumeratedId(String name) throws BuildException;

    String getEnumName(String id) throws BuildException;
}
