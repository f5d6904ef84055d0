/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.core.resources.IProject;

/** A project and one of its languages: the key of discovered scanner info. */
public class InfoContext {
    private final IProject project;
    private final ILanguage language;

    public InfoContext(IProject project, ILanguage language) {
        this.project = project;
        this.language = language;
    }

    public IProject getProject() {
        return project;
    }

    public ILanguage getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InfoContext && ((InfoContext) o).project.equals(project)
                && ((InfoContext) o).language.getName().equals(language.getName());
    }

    @Override
    public int hashCode() {
        return project.hashCode() * 31 + language.getName().hashCode();
    }
}
