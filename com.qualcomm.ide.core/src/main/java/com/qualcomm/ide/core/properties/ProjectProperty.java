package com.qualcomm.ide.core.properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A property with a String or a String[] value. In XML it is a "property" element with the key
 * in its "key" attribute and either a "value" attribute or one "value" child per array item.
 */
public class ProjectProperty implements IProjectProperty {

    private final String key;

    private final Object value;

    public ProjectProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public ProjectProperty(String key, String[] value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Writes the property into the given "property" element.
     */
    public static void write(IProjectProperty prop, Element elem) {
        // An empty array writes no children and reads back as an empty array. A null value is
        // written as "null" and reads back as that string.
        elem.setAttribute("key", prop.getKey());
        if (prop.getValue() instanceof String[]) {
            for (String item : (String[]) prop.getValue()) {
                Element child = elem.getOwnerDocument().createElement("value");
                child.setTextContent(item);
                elem.appendChild(child);
            }
        } else {
            elem.setAttribute("value", String.valueOf(prop.getValue()));
        }
    }

    /**
     * Reads a property from a "property" element.
     */
    public static IProjectProperty read(Element elem) {
        // The presence of the "value" attribute decides between the two forms.
        if (elem.hasAttribute("value")) {
            return new ProjectProperty(elem.getAttribute("key"), elem.getAttribute("value"));
        }
        // Matches "value" elements at any depth below this element.
        NodeList items = elem.getElementsByTagName("value");
        String[] values = new String[items.getLength()];
        for (int i = 0; i < values.length; i++) {
            values[i] = items.item(i).getTextContent();
        }
        return new ProjectProperty(elem.getAttribute("key"), values);
    }
}
