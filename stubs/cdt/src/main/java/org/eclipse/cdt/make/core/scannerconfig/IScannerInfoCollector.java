/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

/** Collects the scanner info that console parsers find. */
public interface IScannerInfoCollector {
    @SuppressWarnings("rawtypes")
    void contributeToScannerConfig(Object resource, Map scannerInfo);

    @SuppressWarnings("rawtypes")
    List getCollectedScannerInfo(Object resource, ScannerInfoTypes type);
}
