/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Raised when a template process fails. */
public class ProcessFailureException extends CoreException {
    private static final long serialVersionUID = 1L;

    public ProcessFailureException(String message) {
        super(new Status(IStatus.ERROR, "org.eclipse.cdt.core", message));
    }
}
