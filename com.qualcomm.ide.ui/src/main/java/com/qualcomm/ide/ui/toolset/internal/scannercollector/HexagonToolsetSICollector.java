/*
 * Collects the scanner info the parser contributes in the inherited discoveredScannerInfo map. It
 * routes property reads and writes to IDECorePlugin under the TARGET name. Each CoreException is
 * logged and turned into null, false or a skipped write.
 */
package com.qualcomm.ide.ui.toolset.internal.scannercollector;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.ui.IDEUIPlugin;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IProject;

/**
 * The scanner info collector of the Hexagon toolset: keeps what the parser contributes and
 * stores the discovered paths and symbols as project properties of the Hexagon target.
 */
public class HexagonToolsetSICollector extends AbstractToolsetSICollector {

    /**
     * Target name for every property call here; DiscoveryExample reads the results back by the
     * same name.
     */
    public static final String TARGET = "Hexagon"; //$NON-NLS-1$

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void contributeToScannerConfig(Object resource, Map resourceInfos) {
        // putAll keeps one list per ScannerInfoTypes key, so a later contribution for a type
        // replaces the earlier list instead of adding to it. The resource argument is ignored.
        discoveredScannerInfo.putAll((Map<ScannerInfoTypes, List<String>>) resourceInfos);
    }

    public IProjectProperty getProperty(IProject project, String name) {
        try {
            return IDECorePlugin.getProperty(TARGET, project, name);
        } catch (CoreException e) {
            IDEUIPlugin.log(e);
            return null;
        }
    }

    public boolean isPropertyAvailable(IProject project, String name) {
        try {
            return IDECorePlugin.isPropertyAvailable(TARGET, project, name);
        } catch (CoreException e) {
            IDEUIPlugin.log(e);
            return false;
        }
    }

    public void setProperty(IProject project, IProjectProperty property) {
        try {
            IDECorePlugin.setProperty(TARGET, project, property);
        } catch (CoreException e) {
            IDEUIPlugin.log(e);
        }
    }
}
