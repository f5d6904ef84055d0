/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** Starts a program and copies its output into two streams. */
public interface ICommandLauncher {
    int OK = 0;
    int COMMAND_CANCELED = 1;
    int ILLEGAL_COMMAND = -1;

    void setProject(IProject project);

    void showCommand(boolean show);

    String getErrorMessage();

    Properties getEnvironment();

    Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory,
            IProgressMonitor monitor) throws CoreException;

    int waitAndRead(OutputStream out, OutputStream err, IProgressMonitor monitor);
}
