/*
 * Eclipse plug-in activator. On start, it keeps the OSGi bundle context in a static field and
 * registers an Android HLOS in the shared HLOSFactory under that HLOS's own name, and stop clears
 * the context again. Static helpers return the plug-in ID and write exceptions to the log of the
 * default instance as error statuses.
 */
package com.qualcomm.ide.hlos;

import com.qualcomm.ide.hlos.android.Android;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class HLOSCorePlugin extends Plugin implements IStartup {

	static HLOSCorePlugin plugin;
	private static BundleContext context;
	// The plug-in ID
	public static String PLUGIN_ID = "com.qualcomm.ide.hlos";

	static BundleContext getContext() 
	{
		return context;
	}


	public void start(BundleContext bundleContext) throws Exception 
	{
		if(plugin == null) plugin = new HLOSCorePlugin();
		context = bundleContext;
		Android android = new Android();
		HLOSFactory.getDefault().addHLOS(android.getName(), android);
	}


	public void stop(BundleContext bundleContext) throws Exception 
	{
		context = null;
	}


	@Override
	public void earlyStartup() {
		//do Nothing...
	}
	
	public static void log(Exception e) {
		// This depends on start having run first, because getDefault returns null until then.
		// ERROR is passed as both the severity and the status code.
		getDefault().getLog().log(new Status(Status.ERROR, getId(), Status.ERROR, e.getMessage(), e));
    }
	
	/**
	 * @return the plug-in ID.
	 */
	public static String getId() {
		return PLUGIN_ID;
	}

	
	/**
     * @return the default instance.
     */
    public static HLOSCorePlugin getDefault() {
		return plugin;
	}

}
