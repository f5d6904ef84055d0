package com.qualcomm.ide;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class QualcommIDE extends AbstractUIPlugin {

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.qualcomm.ide";

	// The shared instance
	private static QualcommIDE plugin;
	
	/**
	 * The constructor.
	 */
	public QualcommIDE() {
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start returns, so getDefault stays null until startup has
		// succeeded.
		plugin = this;
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during and after shutdown and log
		// can no longer be used.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static QualcommIDE getDefault() {
		return plugin;
	}

	/**
	 * Log a message w/ the given exception.
	 * 
	 * @param msg
	 * @param t
	 */
	public static void log(final String msg, final Throwable t) {
		String statusMessage = msg;
		// A null or whitespace-only message falls back to the throwable's message, then to its
		// toString; with neither a message nor a throwable, the call is rejected.
		if (msg == null || msg.trim().length() == 0) {
			if (t == null)
				throw new IllegalArgumentException();
			if (t.getMessage() == null)
				statusMessage = t.toString();
			else
				statusMessage = t.getMessage();			
		}
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, statusMessage, t);		
		
		// Get the default instance and log the error.
		QualcommIDE.getDefault().getLog().log(status);
	}
}
