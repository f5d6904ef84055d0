/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A collector bound to a project and language, which hands its info to the discovery manager. */
public interface IScannerInfoCollector3 extends IScannerInfoCollector {
    void setProject(IProject project);

    void setInfoContext(InfoContext context);

    void updateScannerConfiguration(IProgressMonitor monitor) throws CoreException;

    IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject();
}
