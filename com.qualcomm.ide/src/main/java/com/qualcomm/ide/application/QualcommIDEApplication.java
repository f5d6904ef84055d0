/*
 * Acts as the Equinox application entry point and runs the workbench. start creates the display,
 * then, while the instance location is neither set nor locked, loops on a new
 * ChooseWorkspaceDialog until a path is accepted or the prompt returns null, which exits at once.
 * It then runs the workbench until it closes and maps a restart return code to EXIT_RESTART. stop
 * closes a running workbench on its UI thread.
 */
package com.qualcomm.ide.application;

import com.qualcomm.ide.QualcommIDE;
import com.qualcomm.ide.ui.dialog.ChooseWorkspaceDialog;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * This class controls all aspects of the application's execution.
 */
public class QualcommIDEApplication implements IApplication {
	
	/**
	 * A new dialog replaces this field on every prompt, so code that reads it sees the latest
	 * attempt's dialog.
	 */
	public static ChooseWorkspaceDialog chooseWorkspaceDialog;
	
	/**
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();

		Location instLoc = Platform.getInstanceLocation();

		// Set up Default location.
		if (!instLoc.isSet() && !instLoc.isLocked()) {
			String workspaceName = "";
			boolean promptAgain = true;
			boolean firstIteration = true;
			// Keep prompting until a workspace could be set or the user cancels
			while (promptAgain) {
				try {
					chooseWorkspaceDialog = new ChooseWorkspaceDialog();
					
					// The first pass calls prompt(); later passes, after a lock failure or an
					// exception, call prompt(0).
					if (firstIteration) {
						workspaceName = chooseWorkspaceDialog.prompt();
						firstIteration = false;
					} else {
						workspaceName = chooseWorkspaceDialog.prompt(0);
					}
											
					if (workspaceName != null) {						
						// set(url, true) also locks the location; false means the lock could not
						// be taken, so the loop asks again.
						if (!instLoc.set(new URL(Messages.QualcommIDEApplication_FILE, null, workspaceName), true)) {
							MessageDialog.openError(WorkbenchPlugin.getSplashShell(display),
									"workspace in use", 
									"Workspace in use, please use another workspace");
							promptAgain = true;
						} else {
							promptAgain = false;
						}
					} else {
						// A null name ends the application without a workbench. The display is
						// disposed here because the finally below is never reached on this path.
						display.dispose();
						return IApplication.EXIT_OK;
					}
				} catch (Exception e) {
					QualcommIDE.log(Messages.QualcommIDEApplication_EXCEPTION_THROWN_IN_INSTANCE_LOCATION, e);					
					MessageDialog.openError(WorkbenchPlugin.getSplashShell(display),
							"Workspace " + workspaceName + "cannot be created at: ", e.getMessage());
				}
			}
		}

		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new QualcommIDEWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			// Log the exception
			QualcommIDE.log(Messages.QualcommIDEApplication_EXCEPTION_THROWN, e);
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/**
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// Returns quietly when no workbench is running, for example before createAndRunWorkbench
		// has started.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread and waits for it. The disposed check skips the
		// close if shutdown has already disposed the display.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
