package com.qualcomm.ide.core.processes;

import org.eclipse.cdt.core.IConsoleParser;

/**
 * Marks a command's run as failed when one of its output lines reports an error: a line that
 * starts with "error" or holds "error:" (case-insensitive), as adb, make and compilers print them.
 */
public class STDOUTErrorParser implements IConsoleParser {

    /**
     * Sticky: once a line matches, it stays true for the life of this parser.
     */
    private boolean error = false;

    public boolean processLine(String line) {
        String lower = line.trim().toLowerCase();
        if (lower.startsWith("error") || lower.contains("error:")) {
            error = true;
        }
        // Returns the flag accumulated so far, not the result for this line alone.
        return error;
    }

    public void shutdown() {
    }

    public boolean isError() {
        return error;
    }
}
