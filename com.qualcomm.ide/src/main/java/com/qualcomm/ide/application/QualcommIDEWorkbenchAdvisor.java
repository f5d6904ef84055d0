/*
 * Connects a custom IDE application to the Eclipse workbench life cycle. At startup, initialize
 * sets the default perspective, turns on window state save-and-restore and registers the IDE
 * resource adapters. It then declares a set of icons from the org.eclipse.ui.ide bundle under
 * symbolic keys. getInitialWindowPerspectiveId and getDefaultPageInput give the first window its
 * perspective and the workspace root as page input. Each window creation stores its configurer in
 * a field, which postShutdown later reads to find a shell for a progress dialog that saves the
 * workspace on a background thread and logs any failure.
 */
package com.qualcomm.ide.application;

import com.qualcomm.ide.QualcommIDE;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;


/**
 * Workbench advisor: sets the default perspective, saves the workspace on
 * shutdown and declares the shared workbench images.
 */
public class QualcommIDEWorkbenchAdvisor extends WorkbenchAdvisor
{
    /**
     * Perspective id used both as the registry default in initialize and as the first window's
     * perspective, so the two stay in step when it changes.
     */
    private final String HEXAGON_PERSPECTIVE_ID = "com.qualcomm.hexagon.ui.hexagonperspective"; //$NON-NLS-1$
    /**
     * Assigned anew each time the shutdown save starts; it owns the progress window shown while
     * the workspace is written.
     */
    private ProgressMonitorDialog progressMonitorDialog;
    /**
     * Window configurer of the most recently created window, overwritten for each new window. The
     * shutdown save reads it to reach the workbench display, so a window advisor must have been
     * created before postShutdown runs or the dereference fails.
     */
    IWorkbenchWindowConfigurer configurer;

    /**
     * The workbench calls this once for every window it opens; the returned advisor drives that
     * window's setup, and the configurer is kept for later use at shutdown.
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurerParameter)
    {
        configurer = configurerParameter;
        return new QualcommIDEWorkbenchWindowAdvisor(configurerParameter);
    }

    /**
     * The workbench uses this for the first window when no saved layout names another perspective.
     */
    @Override
    public String getInitialWindowPerspectiveId()
    {
        return HEXAGON_PERSPECTIVE_ID;
    }

    /**
     * The workspace root as page input makes resource views open at the top of the workspace,
     * listing every project.
     */
    @Override
    public IAdaptable getDefaultPageInput() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * Runs after the workbench has closed its windows; the null check skips the save when no
     * workspace is available.
     */
    @Override
    public void postShutdown()
    {
        if (ResourcesPlugin.getWorkspace() != null)
        {
            showProgressBarAndDisconnectFromWorkspace();
        }
    }

    /**
     * Opens a progress dialog and runs the save in it with fork set to true, so the runnable
     * executes on a separate thread while the dialog keeps the display responsive. With cancelable
     * set to true, the dialog's cancel button sets the monitor's canceled flag. All failures are
     * logged rather than rethrown, so shutdown always continues past this call.
     */
    private void showProgressBarAndDisconnectFromWorkspace()
    {
        // The display's active shell may be null once windows are gone; JFace dialogs accept a
        // null parent and then open as top-level shells.
        progressMonitorDialog = new ProgressMonitorDialog(
            configurer.getWorkbenchConfigurer().getWorkbench().getDisplay()
                                                                    .getActiveShell());

        try
        {
            progressMonitorDialog.run(true, true, new IRunnableWithProgress() {
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    try
                    {
                        // Starts a task of 100 work units whose name appears in the dialog; the
                        // save below reports its own progress through the same monitor.
                        monitor.beginTask(Messages.QualcommIDEWorkbenchAdvisor_SAVING_WORKSPACE, 100);
                        Button cancel = new Button(Messages.QualcommIDEWorkbenchAdvisor_CANCEL);
                        cancel.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent arg0)
                            {
                                monitor.done();
                            }
                        });

                        // Passing true requests a full save of the workspace state rather than a
                        // snapshot; a CoreException or any other failure from it drops to the
                        // catch block below.
                        ResourcesPlugin.getWorkspace().save(true, monitor);

                        monitor.isCanceled();

                        // Marks the task finished; this is reached only when the save returned
                        // without throwing.
                        monitor.done();
                    }
                    catch (Exception exception)
                    {
                        // Exceptions from the save are logged here and not rethrown, so the
                        // dialog's run call returns normally instead of raising
                        // InvocationTargetException for them.
                        QualcommIDE.log(Messages.QualcommIDEWorkbenchAdvisor_ERROR_WHILE_SAVING, exception);
                    }
                }
            });
        }
        catch (InvocationTargetException exception)
        {
            // Failures that escape the runnable reach this caller wrapped in
            // InvocationTargetException; they are logged with their own message so the shutdown
            // path is not interrupted.
            QualcommIDE.log(Messages.QualcommIDEWorkbenchAdvisor_INVOCATION_EXCEPTION_WHILE_DISCONNECTING, exception);
        }
        catch (InterruptedException exception)
        {
            // The run contract uses InterruptedException to report a cancelled operation; it is
            // logged and the method returns.
            QualcommIDE.log(Messages.QualcommIDEWorkbenchAdvisor_INTERRUPTED_EXCEPTION_WHILE_DISCONNECTING, exception);
        }
    }

    /**
     * Called once, before any window is created, so the settings made here apply to the first
     * window.
     */
    @Override
    public void initialize(IWorkbenchConfigurer configurerParameter)
    {
        // Sets the registry's default perspective, which perspective-reset and open-perspective
        // actions fall back to, matching the initial window perspective.
        PlatformUI.getWorkbench().getPerspectiveRegistry().setDefaultPerspective(HEXAGON_PERSPECTIVE_ID);
        PlatformUI.getWorkbench().getHelpSystem().displayDynamicHelp();

        // Static switch: every wizard dialog created after this shows a help button.
        WizardDialog.setDialogHelpAvailable(true);

        // Makes the workbench store window layout and open editors on exit and restore them on the
        // next start.
        configurerParameter.setSaveAndRestore(true);
        // Registers the IDE adapter factories so workspace resources can be shown and adapted in
        // workbench views.
        IDE.registerAdapters();

        // Declared last in initialize so the keys resolve before any window or view asks for them.
        declareAllWorkbenchImages(configurerParameter);
    }

    /**
     * Each call maps a symbolic key to a descriptor for an icon file inside the IDE bundle.
     * FileLocator replaces the $nl$ segment with locale-specific folders, so a translated copy is
     * found first and the plain path is the fallback. The last argument marks the entry as shared
     * (true) or not shared (false). Folders follow a pattern: etool16 and elcl16 hold enabled
     * icons, dtool16 and dlcl16 disabled ones, and wizban holds banner images.
     */
    private void declareAllWorkbenchImages(IWorkbenchConfigurer configurerParameter)
    {
        // Every path below is resolved relative to this bundle, looked up by its symbolic name.
        Bundle ideBundle = Platform.getBundle("org.eclipse.ui.ide"); //$NON-NLS-1$

        // The entries from here through the dialog banners pass false for shared.
        configurerParameter.declareImage(
            "IMG_ETOOL_BUILD_EXEC", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/build_exec.gif"), null)), //$NON-NLS-1$
            false);
        // The hover key reuses the same enabled icon file as the plain build key, so both show
        // identical images.
        configurerParameter.declareImage(
            "IMG_ETOOL_BUILD_EXEC_HOVER", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/build_exec.gif"), null)), //$NON-NLS-1$
            false);
        // The disabled variant comes from dtool16 under the same file name as the enabled one.
        configurerParameter.declareImage(
            "IMG_ETOOL_BUILD_EXEC_DISABLED", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/dtool16/build_exec.gif"), null)), //$NON-NLS-1$
            false);

        // Follows the same enabled, hover and disabled pattern as the build icons, with the hover
        // entry again reusing the enabled file.
        configurerParameter.declareImage(
            "IMG_ETOOL_SEARCH_SRC", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/search_src.gif"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_ETOOL_SEARCH_SRC_HOVER", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/search_src.gif"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_ETOOL_SEARCH_SRC_DISABLED", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/dtool16/search_src.gif"), null)), //$NON-NLS-1$
            false);

        // Forward and back navigation arrows, each declared with an enabled image only.
        configurerParameter.declareImage(
            "IMG_ETOOL_NEXT_NAV", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/next_nav.gif"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_ETOOL_PREVIOUS_NAV", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/prev_nav.gif"), null)), //$NON-NLS-1$
            false);

        // Wizard banners are PNG files from the wizban folder, one per wizard kind: project,
        // folder, file, import and export.
        configurerParameter.declareImage(
            "IMG_WIZBAN_NEWPRJ_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/newprj_wiz.png"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_WIZBAN_NEWFOLDER_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/newfolder_wiz.png"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_WIZBAN_NEWFILE_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/newfile_wiz.png"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_WIZBAN_IMPORTDIR_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/importdir_wiz.png"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_WIZBAN_IMPORTZIP_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/importzip_wiz.png"), null)), //$NON-NLS-1$
            false);
        configurerParameter.declareImage(
            "IMG_WIZBAN_EXPORTDIR_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/exportdir_wiz.png"), null)), //$NON-NLS-1$
            false);

        // Export-to-archive banner, paired with the import-from-archive banner above.
        configurerParameter.declareImage(
            "IMG_WIZBAN_EXPORTZIP_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/exportzip_wiz.png"), null)), //$NON-NLS-1$
            false);

        // The working set banner's file name, workset_wiz.png, differs from its key.
        configurerParameter.declareImage(
            "IMG_WIZBAN_WORKINGSET_WIZ", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/workset_wiz.png"), null)), //$NON-NLS-1$
            false);

        // Dialog banners also come from the wizban folder even though their keys use the DLGBAN
        // prefix.
        configurerParameter.declareImage(
            "IMG_DLGBAN_SAVEAS_DLG", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/saveas_wiz.png"), null)), //$NON-NLS-1$
            false);

        configurerParameter.declareImage(
            "IMG_DLGBAN_QUICKFIX_DLG", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/wizban/quick_fix.png"), null)), //$NON-NLS-1$
            false);

        // From this entry to the end of the method, every image is declared with shared set to
        // true.
        configurerParameter.declareImage(
            "IMG_OBJ_PROJECT", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle, new Path("$nl$/icons/full/obj16/prj_obj.gif"), //$NON-NLS-1$
                                 null)),
            true);
        // Closed projects use a separate file, cprj_obj.gif, so views can tell open and closed
        // projects apart.
        configurerParameter.declareImage(
            "IMG_OBJ_PROJECT_CLOSED", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/cprj_obj.gif"), null)), //$NON-NLS-1$
            true);

        // Marker navigation icon from elcl16, the enabled local-toolbar folder.
        configurerParameter.declareImage(
            "IMG_OPEN_MARKER", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/elcl16/gotoobj_tsk.gif"), null)), //$NON-NLS-1$
            true);

        // Enabled and disabled forms share the file name smartmode_co.gif and differ only in
        // folder: elcl16 here, dlcl16 in the next entry.
        configurerParameter.declareImage(
            "IMG_ELCL_QUICK_FIX_ENABLED", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/elcl16/smartmode_co.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_DLCL_QUICK_FIX_DISABLED", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/dlcl16/smartmode_co.gif"), null)), //$NON-NLS-1$
            true);

        // Warning and error overlays for fixable markers, stored as separate files under obj16.
        configurerParameter.declareImage(
            "IMG_OBJS_FIXABLE_WARNING", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/quickfix_warning_obj.gif"), null)), //$NON-NLS-1$
            true);

                configurerParameter.declareImage(
            "IMG_OBJS_FIXABLE_ERROR", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/quickfix_error_obj.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_ERROR_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/error_tsk.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_ERROR_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/error_tsk.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_WARNING_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/warning.gif"), null)), //$NON-NLS-1$
            true);

        // Task, bookmark and completion-state icons for marker-based views, all taken from obj16.
        configurerParameter.declareImage(
            "IMG_OBJS_TASK_TSK", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/taskmrk_tsk.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_BKMRK_TSK", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/bkmrk_tsk.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_COMPLETE_TSK", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/complete_tsk.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_INCOMPLETE_TSK", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/incomplete_tsk.gif"), null)), //$NON-NLS-1$
            true);

        // Welcome item and banner images, both under obj16.
        configurerParameter.declareImage(
            "IMG_OBJS_WELCOME_ITEM", //$NON-NLS-1$
            ImageDescriptor.createFromURL(FileLocator
                .find(ideBundle, new Path("$nl$/icons/full/obj16/welcome_item.gif"), null)), //$NON-NLS-1$
            true);
        configurerParameter.declareImage(
            "IMG_OBJS_WELCOME_BANNER", //$NON-NLS-1$
            ImageDescriptor.createFromURL(FileLocator
                .find(ideBundle, new Path("$nl$/icons/full/obj16/welcome_banner.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_OBJS_ERROR_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/error_tsk.gif"), null)), //$NON-NLS-1$
            true);
        configurerParameter.declareImage(
            "IMG_OBJS_WARNING_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/warn_tsk.gif"), null)), //$NON-NLS-1$
            true);
        // Info marker icon, completing the error, warning and info set declared around it.
        configurerParameter.declareImage(
            "IMG_OBJS_INFO_PATH", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/obj16/info_tsk.gif"), null)), //$NON-NLS-1$
            true);

        // Flat and hierarchical layout toggles, both from elcl16.
        configurerParameter.declareImage(
            "IMG_LCL_FLAT_LAYOUT", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/elcl16/flatLayout.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_LCL_HIERARCHICAL_LAYOUT", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/elcl16/hierarchicalLayout.gif"), null)), //$NON-NLS-1$
            true);

        // ///////
        // Images for problem type views and their containers
        // //////

        // image for a problem type category
        configurerParameter.declareImage(
            "IMG_ETOOL_PROBLEM_CATEGORY", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/etool16/problem_category.gif"), null)), //$NON-NLS-1$
            true);

        // image for Problems container
        configurerParameter.declareImage(
            "IMG_ETOOL_PROBLEMS_VIEW", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/eview16/problems_view.gif"), null)), //$NON-NLS-1$
            true);

        configurerParameter.declareImage(
            "IMG_ETOOL_PROBLEMS_VIEW_ERROR", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/eview16/problems_view_error.gif"), null)), //$NON-NLS-1$
            true);

        // Warning variant of the Problems view icon, the final image declared before initialize
        // returns.
        configurerParameter.declareImage(
            "IMG_ETOOL_PROBLEMS_VIEW_WARNING", //$NON-NLS-1$
            ImageDescriptor.createFromURL(
                FileLocator.find(ideBundle,
                                 new Path("$nl$/icons/full/eview16/problems_view_warning.gif"), null)), //$NON-NLS-1$
            true);

    }
}
