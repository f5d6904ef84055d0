package com.qualcomm.ide.template.processes;

import java.util.LinkedHashSet;

/**
 * This class provides methods to store the data .
 */
public class ProjectTemplateStore {
    String value;
    LinkedHashSet<String> linkedhashset;
    public ProjectTemplateStore(String val)
    {
        value = val;
    }

    public ProjectTemplateStore(LinkedHashSet<String> linkedHashSet) {
        linkedhashset =linkedHashSet;
    }
    public LinkedHashSet<String> getStoreValueSet(){
        return linkedhashset ;
    }
    public String getStoreValue()
    {
        return value;
    }
}
