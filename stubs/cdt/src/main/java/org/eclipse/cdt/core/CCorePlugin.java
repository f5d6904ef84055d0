/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

import java.io.OutputStream;
import java.net.URL;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/** Hands out consoles: each is an org.eclipse.ui.console MessageConsole named after its id. */
public class CCorePlugin {
    public static final String DEFAULT_CONSOLE_ID = "org.eclipse.cdt.core.console";

    private static final CCorePlugin plugin = new CCorePlugin();

    public static CCorePlugin getDefault() {
        return plugin;
    }

    public IConsole getConsole() {
        return getConsole(DEFAULT_CONSOLE_ID);
    }

    public IConsole getConsole(String id) {
        return getBuildConsole(id, id, null);
    }

    /**
     * Consoles are matched by name alone, id and iconUrl go unused, and start does nothing here;
     * CDT shows the icon on its console and uses start to ready the console for the project.
     */
    public IConsole getBuildConsole(String id, String name, URL iconUrl) {
        final MessageConsole console = findOrAddConsole(name);
        return new IConsole() {
            public void start(IProject project) {
            }

            public OutputStream getOutputStream() {
                return console.newMessageStream();
            }

            public OutputStream getErrorStream() {
                return console.newMessageStream();
            }
        };
    }

    private static synchronized MessageConsole findOrAddConsole(String name) {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        for (org.eclipse.ui.console.IConsole console : manager.getConsoles()) {
            if (console instanceof MessageConsole && console.getName().equals(name)) {
                return (MessageConsole) console;
            }
        }
        MessageConsole console = new MessageConsole(name, null);
        manager.addConsoles(new org.eclipse.ui.console.IConsole[] { console });
        return console;
    }
}
