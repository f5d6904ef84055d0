/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.templateengine;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Resolves the resources of a template. */
public class TemplateEngineHelper {
    /**
     * The URL of a resource given relative to the template's own location, or null when no such
     * resource exists.
     */
    public static URL getTemplateResourceURLRelativeToTemplate(TemplateCore template, String resourcePath)
            throws IOException {
        URL url = new URL(template.getTemplateURL(), resourcePath);
        try {
            URLConnection connection = url.openConnection();
            connection.getInputStream().close();
        } catch (IOException e) {
            return null;
        }
        return url;
    }
}
