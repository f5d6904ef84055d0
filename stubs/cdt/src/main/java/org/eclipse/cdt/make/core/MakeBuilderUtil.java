/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Where a builder builds: the project's own folder. */
public class MakeBuilderUtil {
    public static IPath getBuildDirectory(IProject project, String builderId) {
        return project.getLocation();
    }
}
