/*
 * Extends discovered path info with setters and getters for include paths, each mapped to an
 * exclusion flag, and for maps from symbol name to value.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerprovider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;

public interface IToolsetPathInfo extends IDiscoveredPathManager.IDiscoveredPathInfo {
	void setDiscoveredPaths(LinkedHashMap<String, Boolean> paths);
	void setDiscoveredSymbols(LinkedHashMap<String, String> symbols);

	Map<String, Boolean> getDiscoveredPaths();
	Map<String, String> getDiscoveredSymbols();
}
