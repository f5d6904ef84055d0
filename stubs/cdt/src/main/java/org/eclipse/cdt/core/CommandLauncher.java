/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs a program with java.lang.ProcessBuilder. execute() answers null and sets the error
 * message when the program cannot be started; waitAndRead() pumps stdout and stderr into the
 * given streams until the process ends (or the monitor is cancelled, which kills it).
 */
public class CommandLauncher implements ICommandLauncher {
    private boolean showCommand;
    private String errorMessage;
    private Process process;
    private String commandLine;

    /** Runs here are not tied to a project. */
    public void setProject(IProject project) {
    }

    public void showCommand(boolean show) {
        showCommand = show;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Properties getEnvironment() {
        Properties props = new Properties();
        props.putAll(System.getenv());
        return props;
    }

    public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory,
            IProgressMonitor monitor) {
        List<String> command = new ArrayList<String>();
        command.add(commandPath.toOSString());
        for (String arg : args) {
            command.add(arg);
        }
        commandLine = String.join(" ", command);
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workingDirectory != null) {
            builder.directory(new File(workingDirectory.toOSString()));
        }
        if (env != null) {
            builder.environment().clear();
            for (String entry : env) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        errorMessage = null;
        try {
            process = builder.start();
        } catch (IOException e) {
            errorMessage = "Error launching command [" + commandLine + "]: " + e.getMessage() + "\n";
            process = null;
        }
        return process;
    }

    public int waitAndRead(OutputStream out, OutputStream err, IProgressMonitor monitor) {
        if (process == null) {
            return ILLEGAL_COMMAND;
        }
        try {
            if (showCommand) {
                out.write((commandLine + "\n").getBytes());
                out.flush();
            }
            Thread outPump = pump(process.getInputStream(), out);
            Thread errPump = pump(process.getErrorStream(), err);
            while (process.isAlive()) {
                if (monitor != null && monitor.isCanceled()) {
                    process.destroy();
                    errorMessage = "Command canceled";
                    return COMMAND_CANCELED;
                }
                Thread.sleep(20);
            }
            outPump.join();
            errPump.join();
            return OK;
        } catch (IOException | InterruptedException e) {
            errorMessage = e.getMessage();
            return ILLEGAL_COMMAND;
        }
    }

    private static Thread pump(final InputStream in, final OutputStream out) {
        Thread t = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                int n;
                try {
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (out) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // the stream closed
                }
            }
        };
        t.start();
        return t;
    }
}
