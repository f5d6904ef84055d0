/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.utils;

import org.osgi.framework.Bundle;

/** Platform helpers, handed on to org.eclipse.core.runtime.Platform. */
public class Platform {
    public static Bundle getBundle(String symbolicName) {
        return org.eclipse.core.runtime.Platform.getBundle(symbolicName);
    }
}
