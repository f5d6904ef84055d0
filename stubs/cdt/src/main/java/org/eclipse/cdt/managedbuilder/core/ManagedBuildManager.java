/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The managed-build model of a project, read from the file {@value #BUILD_FILE} at the project
 * root and written back by setOption. Its format:
 *
 * <pre>
 * &lt;managedbuild&gt;
 *   &lt;configuration name="Debug"&gt;
 *     &lt;toolChain&gt; option* &lt;/toolChain&gt;
 *     &lt;tool id="c.compiler"&gt; option* &lt;/tool&gt; ...
 *   &lt;/configuration&gt; ...
 * &lt;/managedbuild&gt;
 * option: &lt;option id="base id" type="T" value="V"&gt; &lt;listValue value="V"/&gt;* &lt;enum id="ID" name="NAME"/&gt;* &lt;/option&gt;
 * </pre>
 *
 * T is one of {@link #TYPES} (the IOption constants in that order); boolean, string and
 * enumerated options keep their value in the value attribute (an enumerated one the id of an
 * enum child), the list types in listValue children.
 */
public class ManagedBuildManager {
    public static final String BUILD_FILE = ".cdtbuild";

    public static final String[] TYPES = { "boolean", "string", "enumerated", "stringList", "includePath",
            "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles", "macroFiles" };

    /** The build information of the resource's project, or null when it has no build file. */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        IProject project = resource.getProject();
        final File file = project.getLocation().append(BUILD_FILE).toFile();
        if (!file.exists()) {
            return null;
        }
        final Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            return null;
        }
        doc.setUserData(BUILD_FILE, file, null);
        // Every call parses the file again, so objects from two calls are separate trees and an
        // edit through one reaches the other only through the file; CDT keeps one build info per
        // project.
        final IConfiguration[] configs = configurations(doc.getDocumentElement());
        return new IManagedBuildInfo() {
            public IManagedProject getManagedProject() {
                return new IManagedProject() {
                    public IConfiguration[] getConfigurations() {
                        return configs;
                    }
                };
            }
        };
    }

    /**
     * config and holder are ignored, the same option comes back and the file is written at once;
     * CDT may return a new option local to the holder and writes the file only on saveBuildInfo.
     */
    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value)
            throws BuildException {
        ((Option) option).element.setAttribute("value", Boolean.toString(value));
        return save(option);
    }

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value)
            throws BuildException {
        ((Option) option).element.setAttribute("value", value);
        return save(option);
    }

    /**
     * The option's type is not checked here, while CDT throws BuildException when the value does
     * not fit the option's type; old listValue children are dropped and new ones appended in array
     * order.
     */
    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value)
            throws BuildException {
        Element element = ((Option) option).element;
        for (Element old : children(element, "listValue")) {
            element.removeChild(old);
        }
        for (String v : value) {
            Element child = element.getOwnerDocument().createElement("listValue");
            child.setAttribute("value", v);
            element.appendChild(child);
        }
        return save(option);
    }

    private static IOption save(IOption option) throws BuildException {
        Document doc = ((Option) option).element.getOwnerDocument();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult((File) doc.getUserData(BUILD_FILE)));
        } catch (Exception e) {
            throw new BuildException(e.getMessage());
        }
        return option;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static IConfiguration[] configurations(Element root) {
        List<IConfiguration> configs = new ArrayList<IConfiguration>();
        for (final Element c : children(root, "configuration")) {
            List<Element> chains = children(c, "toolChain");
            final Holder toolChain = new Holder(chains.isEmpty() ? null : chains.get(0));
            final List<ITool> tools = new ArrayList<ITool>();
            for (Element t : children(c, "tool")) {
                tools.add(new Holder(t));
            }
            configs.add(new IConfiguration() {
                public String getName() {
                    return c.getAttribute("name");
                }

                public IToolChain getToolChain() {
                    return toolChain;
                }

                public ITool[] getTools() {
                    return tools.toArray(new ITool[tools.size()]);
                }
            });
        }
        return configs.toArray(new IConfiguration[configs.size()]);
    }

    private static class Holder implements IToolChain, ITool {
        private final Element element;

        Holder(Element element) {
            this.element = element;
        }

        public IOption[] getOptions() {
            List<IOption> options = new ArrayList<IOption>();
            if (element != null) {
                for (Element o : children(element, "option")) {
                    options.add(new Option(o));
                }
            }
            return options.toArray(new IOption[options.size()]);
        }
    }

    private static class Option implements IOption {
        final Element element;

        Option(Element element) {
            this.element = element;
        }

        public String getBaseId() {
            return element.getAttribute("id");
        }

        public int getValueType() throws BuildException {
            int type = Arrays.asList(TYPES).indexOf(element.getAttribute("type"));
            if (type < 0) {
                throw new BuildException("Unknown option type " + element.getAttribute("type"));
            }
            return type;
        }

        public Object getValue() {
            try {
                switch (getValueType()) {
                case BOOLEAN:
                    return Boolean.valueOf(element.getAttribute("value"));
                case STRING:
                case ENUMERATED:
                    return element.getAttribute("value");
                default:
                    return list();
                }
            } catch (BuildException e) {
                return null;
            }
        }

        private List<String> list() {
            List<String> values = new ArrayList<String>();
            for (Element v : children(element, "listValue")) {
                values.add(v.getAttribute("value"));
            }
            return values;
        }

        private String[] listOf(int type) throws BuildException {
            if (getValueType() != type) {
                throw new BuildException("Option " + getBaseId() + " is not of type " + TYPES[type]);
            }
            return list().toArray(new String[0]);
        }

        public String getStringValue() throws BuildException {
            if (getValueType() != STRING && getValueType() != ENUMERATED) {
                throw new BuildException("Option " + getBaseId() + " is not a string");
            }
            return element.getAttribute("value");
        }

        public String[] getStringListValue() throws BuildException {
            return listOf(STRING_LIST);
        }

        public String[] getIncludePaths() throws BuildException {
            return listOf(INCLUDE_PATH);
        }

        public String[] getDefinedSymbols() throws BuildException {
            return listOf(PREPROCESSOR_SYMBOLS);
        }

        public String[] getLibraries() throws BuildException {
            return listOf(LIBRARIES);
        }

        public String[] getUserObjects() throws BuildException {
            return listOf(OBJECTS);
        }

        public String[] getLibraryPaths() throws BuildException {
            return listOf(LIBRARY_PATHS);
        }

        public String[] getLibraryFiles() throws BuildException {
            return listOf(LIBRARY_FILES);
        }

        public String getEnumeratedId(String name) throws BuildException {
            for (Element e : children(element, "enum")) {
                if (e.getAttribute("name").equals(name) || e.getAttribute("id").equals(name)) {
                    return e.getAttribute("id");
                }
            }
            throw new BuildException("No value " + name + " in option " + getBaseId());
        }

        public String getEnumName(String id) throws BuildException {
            for (Element e : children(element, "enum")) {
                if (e.getAttribute("id").equals(id)) {
                    return e.getAttribute("name");
                }
            }
            throw new BuildException("No value " + id + " in option " + getBaseId());
        }
    }
}
