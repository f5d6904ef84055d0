/*
 * Wraps one template value, either a single string or an ordered set of strings; the field for
 * whichever constructor was not used stays null, and so does its getter's result.
 */
package com.qualcomm.ide.template.processes;

import java.util.LinkedHashSet;

/**
 * This class provides methods to store the data .
 */
public class ProjectTemplateStore {
    String value;
    LinkedHashSet<String> valueSet;
    public ProjectTemplateStore(String val)
    {
        value = val;
    }

    public ProjectTemplateStore(LinkedHashSet<String> linkedHashSet) {
        valueSet =linkedHashSet;
    }
    public LinkedHashSet<String> getStoreValueSet(){
        return valueSet ;
    }
    public String getStoreValue()
    {
        return value;
    }
}
