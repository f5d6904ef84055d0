/*
 * Holds program-wide properties in memory by key and reads or writes them as one XML file. Every
 * public method synchronizes on the instance, so a save or load never interleaves with a change.
 */
package com.qualcomm.ide.core.properties;

import com.qualcomm.ide.core.exceptions.CoreException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The program-wide properties, by key, saved to and loaded from a plain XML file:
 * a "globalsettings" root holding one "property" element per key (see ProjectProperty).
 */
public class GlobalSettings {

    /**
     * Insertion order is kept, so save writes properties in the order they were first set; setting
     * an existing key replaces its value in place.
     */
    private final Map<String, IProjectProperty> properties = new LinkedHashMap<String, IProjectProperty>();

    public synchronized void setProperty(IProjectProperty prop) {
        properties.put(prop.getKey(), prop);
    }

    /**
     * @return the property of that key, or null when there is none.
     */
    public synchronized IProjectProperty getProperty(String key) {
        return properties.get(key);
    }

    public synchronized void removeProperty(String key) {
        properties.remove(key);
    }

    public synchronized boolean isPropertyAvailable(String key) {
        return properties.containsKey(key);
    }

    /**
     * Rebuilds the file from the map each time and overwrites it; an empty map gives a root with
     * no children. Any failure becomes a CoreException with the original message.
     */
    public synchronized void save(String path) throws CoreException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("globalsettings");
            doc.appendChild(root);
            for (IProjectProperty prop : properties.values()) {
                Element elem = doc.createElement("property");
                ProjectProperty.write(prop, elem);
                root.appendChild(elem);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (Exception e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * Merges into the current map without clearing it: keys absent from the file stay, and for a
     * key given twice the later element wins. A missing or malformed file throws a CoreException,
     * and the root element's name is not checked.
     */
    public synchronized void load(String path) throws CoreException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            NodeList list = doc.getDocumentElement().getElementsByTagName("property");
            for (int i = 0; i < list.getLength(); i++) {
                IProjectProperty prop = ProjectProperty.read((Element) list.item(i));
                properties.put(prop.getKey(), prop);
            }
        } catch (Exception e) {
            throw new CoreException(e.getMessage());
        }
    }
}
