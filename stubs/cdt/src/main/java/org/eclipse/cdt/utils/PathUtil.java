/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.utils;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Path helpers. */
public class PathUtil {
    /** The first executable file named program in the PATH-style list, or null. */
    public static IPath findProgramLocation(String program, String pathsStr) {
        if (pathsStr == null) {
            return null;
        }
        for (String dir : pathsStr.split(File.pathSeparator)) {
            File candidate = new File(dir, program);
            if (candidate.isFile() && candidate.canExecute()) {
                return new Path(candidate.getAbsolutePath());
            }
        }
        return null;
    }
}
