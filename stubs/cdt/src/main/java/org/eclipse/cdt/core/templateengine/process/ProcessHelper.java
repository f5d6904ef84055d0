/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Helpers for template processes. */
public class ProcessHelper {
    /** Creates the folder and every missing folder above it inside the project. */
    public static void mkdirs(IProject project, IFolder folder) throws CoreException {
        IContainer parent = folder.getParent();
        if (parent instanceof IFolder && !parent.exists()) {
            mkdirs(project, (IFolder) parent);
        }
        if (!folder.exists()) {
            folder.create(true, true, null);
        }
    }
}
