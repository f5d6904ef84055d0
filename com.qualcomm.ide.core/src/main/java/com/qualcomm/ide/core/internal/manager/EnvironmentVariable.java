/*
 * Implements CDT's ICdtVariable as a mutable variable with a name, a single value or a value
 * array, an integer type code, a flag code and a user-variable marker. Static helpers map the
 * names in the flags and types arrays to their indices. getEnvironmentValues turns the variable
 * into one environment string by resolving relative paths against a base location and joining list
 * values. PATH and PATH_NAME are computed once when the class loads.
 */
package com.qualcomm.ide.core.internal.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Helper class to describe CDT variables.
 */
public class EnvironmentVariable implements ICdtVariable {

    /**
     * Platform path separator, for example ";" on Windows and ":" elsewhere, used to join list
     * values.
     */
    public final static String PATH_VARIABLE_SEPARATOR = System.getProperty("path.separator");

    /**
     * Flag names indexed by the FLAG_ constants, with index 0 empty. getEnvType relies on this
     * order.
     */
    public static final String flags[] = {
            "", "REPLACE", "REMOVE", "PREPEND", "APPEND"
    };

    public static final int FLAG_REPLACE = 1;

    public static final int FLAG_REMOVE = 2;

    public static final int FLAG_PREPEND = 3;

    public static final int FLAG_APPEND = 4;

    public static String PATH = EnvironmentVariable.getOSVariable("PATH");

    /**
     * On Windows, any casing of "PATH" maps to "Path". Other names, and every name on other
     * systems, are returned unchanged.
     */
    private static String getOSVariable(String name) {
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {

            if (name.toUpperCase().equals("PATH"))
                return "Path";
            else
                return name;
        }

        return name;
    }

    public static String PATH_NAME = EnvironmentVariable.getPathName();

    /**
     * Unlike getOSVariable, this checks the live process environment. On Windows it returns "Path"
     * if that exact key exists, otherwise "path" if a value is found under that name. In all other
     * cases it returns "PATH".
     */
    private static String getPathName() {
        Map<String,String> envmap = System.getenv();
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {
            if (envmap.containsKey("Path"))
                return "Path";
            else if (System.getenv("path") != null)
                return "path";
        }
        return "PATH";
    }

    /**
     * Each type name's index is the code that getIntValueOfCDTType returns and
     * getEnvironmentValues branches on. Even codes are the list types.
     */
    public static String[] types = {
            "", "TEXT", "TEXT_LIST", "FILE", "FILE_LIST", "DIR", "DIR_LIST", "PATH", "PATH_LIST"
    };

    String name;

    String value;

    int type;

    int flag;

    String[] values;

    boolean isUserVariable;

    /**
     * Leaves values null, so addValue must not be called until setValues or addValues supplies an
     * array.
     */
    public EnvironmentVariable(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.isUserVariable = false;
    }

    public EnvironmentVariable(String name, String[] values, int type) {
        this.name = name;
        this.values = values;
        this.type = type;
        this.isUserVariable = false;
    }

    /**
     * Starts with an empty value array, so addValue works at once. Name and value stay null, and
     * type and flag stay 0.
     */
    public EnvironmentVariable() {
        values = new String[] {};
        isUserVariable = false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValueType() {
        return type;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public String[] getStringListValue() {
        return values;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Copies the array into a list, appends, and rebuilds the array. For example, {"a"} plus "b"
     * gives {"a","b"}.
     */
    public void addValue(String value) {
        List<String> vals = new ArrayList<String>();
        for (String v : values) {
            vals.add(v);
        }
        vals.add(value);
        values = vals.toArray(new String[vals.size()]);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the index of the name in flags, from 0 for "" to 4 for "APPEND", or -1 for an
     * unknown name. A null argument throws NullPointerException.
     */
    public static int getEnvType(String type) {
        if (type.equals(flags[0])) {
            return 0;
        }

        if (type.equals(flags[1])) {
            return 1;
        }

        if (type.equals(flags[2])) {
            return 2;
        }

        if (type.equals(flags[3])) {
            return 3;
        }

        if (type.equals(flags[4])) {
            return 4;
        }

        return -1;
    }

    /**
     * Builds the value of this variable; relative paths that exist under the given location are
     * resolved against it, and list values are joined with the path separator.
     */
    public String getEnvironmentValues(IPath osString) throws CdtVariableException {
        String values = "";
        if (this.getValueType() == 1) {
            values = this.getStringValue();
        } else if ((this.getValueType() == 5)
                || (this.getValueType() == 7)
                || (this.getValueType() == 3)) {
            // For DIR, PATH and FILE, an absolute value, or one with no such file under osString,
            // is kept as given. Otherwise it is joined to osString; for example, base /ws with an
            // existing "lib" gives "/ws/lib".
            if (new Path(this.getStringValue()).isAbsolute() || !new File(osString
                    .append(this.getStringValue()).toOSString()).exists()) {
                values = this.getStringValue();
            } else {
                values = osString.append(this.getStringValue()).toOSString();
            }

        } else if (this.getValueType() == 2) {
            for (String val : this.getStringListValue()) {
                values += val + EnvironmentVariable.PATH_VARIABLE_SEPARATOR;
            }
        } else if ((this.getValueType() == 8)
                || (this.getValueType() == 6)
                || (this.getValueType() == 4)) {
            // Each element of a DIR, PATH or FILE list is resolved the same way as the
            // single-value path types and followed by the separator.
            for (String val : this.getStringListValue()) {
                if (new Path(val).isAbsolute()) {
                    values += val + EnvironmentVariable.PATH_VARIABLE_SEPARATOR;
                } else {
                    if (!new File(osString.append(val).toOSString()).exists()) {
                        values += val + EnvironmentVariable.PATH_VARIABLE_SEPARATOR;
                    } else {
                        values += osString.append(val).toOSString() + EnvironmentVariable.PATH_VARIABLE_SEPARATOR;
                    }
                }
            }
        }
        // Even codes are list types, so one trailing separator is cut. For example, {"a","b"} on
        // Unix becomes "a:b:" and then "a:b".
        if (this.getValueType() % 2 == 0 && values.length() > 0) {
            // no separator after the last element
            values = values.substring(0, values.length() - EnvironmentVariable.PATH_VARIABLE_SEPARATOR.length());
        }
        return values;
    }

    /**
     * Maps a type name to its index in types, or -1 for any unknown name, including "".
     */
    public static int getIntValueOfCDTType(String cdttype) {
        if (cdttype.equals("TEXT"))
            return 1;

        if (cdttype.equals("TEXT_LIST"))
            return 2;

        if (cdttype.equals("DIR"))
            return 5;

        if (cdttype.equals("DIR_LIST"))
            return 6;

        if (cdttype.equals("PATH"))
            return 7;

        if (cdttype.equals("PATH_LIST"))
            return 8;

        if (cdttype.equals("FILE"))
            return 3;

        if (cdttype.equals("FILE_LIST"))
            return 4;

        return -1;// This is an error
    }

    /**
     * Replaces the whole value array with vals rather than appending to it.
     */
    public void addValues(String[] vals) {

        values = vals;

    }

    public void setUserVariable(boolean flag) {
        isUserVariable = flag;

    }

    public boolean isUserVariable() {
        return isUserVariable;
    }

}
