/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/** Runs an external command (a compiler) whose output tells the scanner info. */
public interface IExternalScannerInfoProvider {
    boolean invokeProvider(IProgressMonitor monitor, IResource resource, String providerId,
            IScannerConfigBuilderInfo2 buildInfo, IScannerInfoCollector collector);

    boolean invokeProvider(IProgressMonitor monitor, IResource resource, InfoContext context, String providerId,
            IScannerConfigBuilderInfo2 buildInfo, IScannerInfoCollector collector, Properties env);
}
