/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.cdt.core.IConsoleParser;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** A console parser that feeds a scanner info collector. */
public interface IScannerInfoConsoleParser extends IConsoleParser {
    void startup(IProject project, IPath workingDirectory, IScannerInfoCollector collector,
            IMarkerGenerator markerGenerator);
}
