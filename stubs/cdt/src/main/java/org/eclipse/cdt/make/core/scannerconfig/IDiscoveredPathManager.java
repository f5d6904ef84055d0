/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

/** Keeps the include paths and symbols discovered for each project and language. */
public interface IDiscoveredPathManager {
    interface IDiscoveredPathInfo {
        IProject getProject();

        IPath[] getIncludePaths();

        Map<String, String> getSymbols();

        IDiscoveredScannerInfoSerializable getSerializable();
    }

    interface IDiscoveredScannerInfoSerializable {
        void serialize(Element collectorElem);

        void deserialize(Element collectorElem);

        String getCollectorId();
    }

    void updateDiscoveredInfo(InfoContext context, IDiscoveredPathInfo info, boolean updateContainer,
            List<IResource> changedResources) throws CoreException;
}
