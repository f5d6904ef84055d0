package com.qualcomm.ide.core.properties;

/**
 * A property: a key and its value, a String or a String[].
 */
public interface IProjectProperty {

    String getKey();

    /**
     * ProjectProperty.write stores a String[] as a list; any other value is stored via
     * String.valueOf and reads back as a String.
     */
    Object getValue();
}
