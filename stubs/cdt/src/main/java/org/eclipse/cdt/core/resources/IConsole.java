/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.resources;

import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** A console that commands write their output to. Each call gives a new stream. */
public interface IConsole {
    void start(IProject project);

    OutputStream getOutputStream() throws CoreException;

    OutputStream getErrorStream() throws CoreException;
}
