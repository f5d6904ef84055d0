/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.templateengine;

import java.net.URL;

/** A project template, known by the URL of its template file. */
public class TemplateCore {
    private final URL templateURL;

    public TemplateCore(URL templateURL) {
        this.templateURL = templateURL;
    }

    public URL getTemplateURL() {
        return templateURL;
    }
}
