/*
 * Keeps one XML settings document per project in the shared projectSettings map and stores project
 * properties in it, keyed by configuration name and key. eventOccurred loads a project's file when
 * the project opens, writes it back on save or close, and forgets the cached document on close,
 * removal or deletion; then it passes the event to each listener whose mask matches. Every
 * property method goes through settings(), which creates an empty document on first use, and
 * findProperty, which scans the "property" elements for a matching config and key.
 */
package com.qualcomm.ide.core.internal.manager;

import com.qualcomm.ide.core.IDECoreUtils;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.CoreEvent;
import com.qualcomm.ide.core.properties.CoreListener;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.core.properties.ITargetDefinition;
import com.qualcomm.ide.core.properties.ProjectProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Hexagon target: keeps each open project's settings file (SETTINGS_FILE at the project
 * root) in projectSettings, holds the project properties in it as "property" elements with a
 * "config" attribute, and forwards the workspace events to the listeners registered for them.
 */
public class HexagonTarget extends AbstractProjectSettings implements ITargetDefinition {

    public static final String SETTINGS_FILE = "hexagon_settings.xml"; //$NON-NLS-1$

    /**
     * Configuration name used by the overloads that take no config name, so properties set that
     * way are found only under config="all".
     */
    private static final String ALL_CONFIGURATIONS = "all"; //$NON-NLS-1$

    private String name;

    /**
     * Maps each listener to its event mask, guarded by the object lock. LinkedHashMap keeps
     * registration order, which is the order of notification; adding a listener again only
     * replaces its mask.
     */
    private final Map<CoreListener, Integer> listeners = new LinkedHashMap<CoreListener, Integer>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void addListener(int events, CoreListener listener) {
        listeners.put(listener, Integer.valueOf(events));
    }

    public synchronized void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public boolean isListenerApplicable(CoreEvent evt) {
        return true;
    }

    public void eventOccurred(CoreEvent evt) throws CoreException {
        // Codes follow CoreEvent. 2 (opened or added) loads the file and 32768 writes it. 131072
        // (closed) writes it and then forgets the document. 4 and 65536 forget it without writing.
        // A CoreException from load or save leaves the method before any listener is told.
        switch (evt.getType()) {
            case 2:
                load((IProject) evt.getData());
                break;
            case 32768:
                save((IProject) evt.getData());
                break;
            case 131072:
                save((IProject) evt.getData());
                // Removal must follow save, because save looks the document up in projectSettings
                // and would find nothing once it is gone.
                projectSettings.remove(evt.getData());
                break;
            case 4:
            case 65536:
                projectSettings.remove(evt.getData());
                break;
            default:
                break;
        }
        // Matching listeners are copied under the lock and called after it is released. A callback
        // can therefore add or remove listeners without a ConcurrentModificationException, and a
        // slow listener does not hold the lock.
        List<CoreListener> receivers = new ArrayList<CoreListener>();
        synchronized (this) {
            for (Map.Entry<CoreListener, Integer> entry : listeners.entrySet()) {
                // Bitwise AND test. A listener registered with 2 | 32768 = 32770 gets a save event
                // (32770 & 32768 = 32768) but not a remove event (32770 & 4 = 0).
                if ((entry.getValue().intValue() & evt.getType()) != 0) {
                    receivers.add(entry.getKey());
                }
            }
        }
        for (CoreListener listener : receivers) {
            listener.eventOccurred(evt);
        }
    }

    private static File settingsFile(IProject project) {
        return project.getLocation().append(SETTINGS_FILE).toFile();
    }

    private static void load(IProject project) throws CoreException {
        File file = settingsFile(project);
        // A project with no settings file gets no document here; settings() creates an empty one
        // when the project is first accessed.
        if (!file.exists()) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            IDECoreUtils.cleanXMLNode(doc.getDocumentElement());
            projectSettings.put(project, doc);
        } catch (Exception e) {
            throw new CoreException(e.getMessage());
        }
    }

    private static void save(IProject project) throws CoreException {
        Document doc = projectSettings.get(project);
        // Nothing is written for a project that never got a document or is no longer open;
        // otherwise the whole document overwrites the file, indented.
        if (doc == null || !project.isOpen()) {
            return;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.transform(new DOMSource(doc), new StreamResult(settingsFile(project)));
        } catch (Exception e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * The project's settings document; a project without one gets an empty one.
     */
    private static Element settings(IProject project) throws CoreException {
        // Reads also come through here, so even a lookup on a project without a file creates an
        // in-memory document, which a later save event writes out.
        if (projectSettings.get(project) == null) {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement(ISettingsXMLTags.XML_ROOT));
                projectSettings.put(project, doc);
            } catch (Exception e) {
                throw new CoreException(e.getMessage());
            }
        }
        return getSettings(project);
    }

    private static Element findProperty(IProject project, String configName, String key) throws CoreException {
        // Searches every descendant in document order and returns the first element whose config
        // and key both match. An element missing either attribute gets "" from getAttribute.
        NodeList list = settings(project).getElementsByTagName("property"); //$NON-NLS-1$
        for (int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            if (elem.getAttribute("config").equals(configName) && elem.getAttribute("key").equals(key)) { //$NON-NLS-1$ //$NON-NLS-2$
                return elem;
            }
        }
        return null;
    }

    public void setProperty(IProject p, IProjectProperty prop) throws CoreException {
        setProperty(p, ALL_CONFIGURATIONS, prop);
    }

    public void setProperty(IProject p, String configName, IProjectProperty prop) throws CoreException {
        // Removing first keeps at most one element per config and key, so setting a key again
        // replaces its value. For example, config "Debug" with key "inc" and values {"a","b"}
        // becomes a property element with config="Debug", key="inc" and two value children.
        removeProperty(p, configName, prop.getKey());
        Element elem = settings(p).getOwnerDocument().createElement("property"); //$NON-NLS-1$
        elem.setAttribute("config", configName); //$NON-NLS-1$
        ProjectProperty.write(prop, elem);
        settings(p).appendChild(elem);
    }

    public boolean isPropertyAvailable(IProject p, String configName, String key) throws CoreException {
        return findProperty(p, configName, key) != null;
    }

    public IProjectProperty getProperty(IProject p, String configName, String key) throws CoreException {
        Element elem = findProperty(p, configName, key);
        return elem == null ? null : ProjectProperty.read(elem);
    }

    public IProjectProperty[] getProperties(IProject p) throws CoreException {
        // Returns the properties of every configuration, "all" included, without their config, so
        // a key set under two configurations appears twice.
        NodeList list = settings(p).getElementsByTagName("property"); //$NON-NLS-1$
        IProjectProperty[] props = new IProjectProperty[list.getLength()];
        for (int i = 0; i < props.length; i++) {
            props[i] = ProjectProperty.read((Element) list.item(i));
        }
        return props;
    }

    public void removeProperty(IProject p, String configName, String key) throws CoreException {
        // An absent property is ignored; only the element of exactly this configuration is
        // removed.
        Node elem = findProperty(p, configName, key);
        if (elem != null) {
            elem.getParentNode().removeChild(elem);
        }
    }

    public void removeProperty(IProject p, String key) throws CoreException {
        // Removes only the "all" entry; entries with the same key under named configurations stay.
        removeProperty(p, ALL_CONFIGURATIONS, key);
    }
}
