/*
 * Activator for the template plug-in. start and stop keep a static reference to the running
 * instance for getDefault and log.
 */
package com.qualcomm.ide.template;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.qualcomm.ide.template plug-in.
 */
public class IDETemplatePlugin extends Plugin {

    public static final String PLUGIN_ID = "com.qualcomm.ide.template"; //$NON-NLS-1$

    private static IDETemplatePlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static IDETemplatePlugin getDefault() {
        return plugin;
    }

    /**
     * Valid only while the plug-in is started, because getDefault() returns null before start and
     * after stop.
     */
    public static void log(Exception e) {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
    }
}
