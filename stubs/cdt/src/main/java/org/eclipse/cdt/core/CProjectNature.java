/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The C project nature. */
public class CProjectNature implements IProjectNature {
    public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";

    private IProject project;

    public void configure() {
    }

    public void deconfigure() {
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
