/*
 * A lazily created shared registry that maps HLOS names to IHLOS implementations. The plug-in
 * fills it on start, and callers look entries up by name or list them all.
 */
package com.qualcomm.ide.hlos;

import java.util.HashMap;
import java.util.Map;

public class HLOSFactory {
	static HLOSFactory factory = null;

	
	public HLOSFactory() {
		factory = null;
	}
	
	private Map<String, IHLOS> hlos = new HashMap<String, IHLOS>();
	
	public IHLOS getHLOS(String name) {
		
		if(hlos.get(name) != null) {
			return hlos.get(name);
		}
		
		return null;
	}
	
	public static HLOSFactory getDefault() {
		if(factory != null) return factory;
		
		factory = new HLOSFactory();
		return factory;
	}

	public IHLOS[] getAllHLOS() {
		if(hlos.size() > 0) {
			// The array comes from HashMap iteration, so its order is unspecified.
			return hlos.values().toArray(new IHLOS[hlos.size()]);
		}
		
		return new IHLOS[0];
	}

	public void addHLOS(String name, IHLOS os) {
		// Adding an existing name replaces the earlier entry.
		hlos.put(name, os);
	}
}
