/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

/** Parses a command's output line by line. */
public interface IConsoleParser {
    boolean processLine(String line);

    void shutdown();
}
