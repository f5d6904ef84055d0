/*
 * Example, not product code: does the part Eclipse CDT plays for toolset discovery (CDT itself is
 * a stand-in here). For the project named by the first argument ("c++" as second argument makes
 * a new project a C++ one), it shows ToolsetDiscoveryOptionsPage on the project's build info,
 * runs the Hexagon provider and collector with what was entered, saves the workspace and prints
 * the include paths and symbols the collector stored.
 */
package com.qualcomm.ide.ui.toolset.internal.example;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.ui.toolset.internal.scannercollector.HexagonToolsetSICollector;
import com.qualcomm.ide.ui.toolset.internal.scannerprovider.HexagonToolsetSIProvider;
import com.qualcomm.ide.ui.toolset.internal.ui.discoverypage.ToolsetDiscoveryOptionsPage;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.ui.dialogs.AbstractDiscoveryPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs as an Equinox application. start does all the work and returns EXIT_OK whether the dialog
 * is confirmed or cancelled.
 */
public class DiscoveryExample implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        // The first argument is required; without it, args[0] throws.
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        // Used only when the project has to be created; an existing project keeps its natures.
        boolean cpp = args.length > 1 && args[1].equals("c++"); //$NON-NLS-1$
        // The Display must exist before the dialog opens, and it is disposed on both exit paths.
        Display display = new Display();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(args[0]);
        if (!project.exists()) {
            IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(args[0]);
            description.setNatureIds(cpp ? new String[] { CProjectNature.C_NATURE_ID, CCProjectNature.CC_NATURE_ID }
                    : new String[] { CProjectNature.C_NATURE_ID });
            project.create(description, null);
        }
        project.open(null);
        // Build info stored for the project under the provider id, given "gcc" and this argument
        // string. The dialog's page edits it, and the provider reads it.
        final IScannerConfigBuilderInfo2 buildInfo = IScannerConfigBuilderInfo2.Store.get(project,
                HexagonToolsetSIProvider.PROVIDER_ID, "gcc", "-E -P -v -dD ${plugin_state_location}/${specs_file}"); //$NON-NLS-1$ //$NON-NLS-2$
        // Cancel ends the run before any discovery.
        if (new OptionsDialog(buildInfo).open() != Dialog.OK) {
            display.dispose();
            return EXIT_OK;
        }
        // The language name comes from the natures: a project with the C++ nature is treated as
        // "GNU C++", any other as "GNU C".
        final String name = project.hasNature(CCProjectNature.CC_NATURE_ID) ? "GNU C++" : "GNU C"; //$NON-NLS-1$ //$NON-NLS-2$
        ILanguage language = () -> name;
        InfoContext infoContext = new InfoContext(project, language);
        HexagonToolsetSICollector collector = new HexagonToolsetSICollector();
        // The collector needs its context before the provider feeds it. updateScannerConfiguration
        // then stores the results, which the loop below reads back as properties.
        collector.setInfoContext(infoContext);
        new HexagonToolsetSIProvider().invokeProvider(null, project, infoContext, HexagonToolsetSIProvider.PROVIDER_ID,
                buildInfo, collector, null);
        collector.updateScannerConfiguration(null);
        ResourcesPlugin.getWorkspace().save(true, null);
        // Spaces become "+", so "GNU C++" gives the keys "SystemIncludePaths_GNU+C++" and
        // "SystemSymbols_GNU+C++".
        String languageName = language.getName().replace(" ", "+"); //$NON-NLS-1$ //$NON-NLS-2$
        for (String key : new String[] { "SystemIncludePaths_" + languageName, "SystemSymbols_" + languageName }) { //$NON-NLS-1$ //$NON-NLS-2$
            IProjectProperty property = IDECorePlugin.getProperty(HexagonToolsetSICollector.TARGET, project, key);
            System.out.println(key + ":"); //$NON-NLS-1$
            // A missing property prints only the heading; a present one is taken to hold a
            // String[].
            for (String value : property == null ? new String[0] : (String[]) property.getValue()) {
                System.out.println("  " + value); //$NON-NLS-1$
            }
        }
        display.dispose();
        return EXIT_OK;
    }

    public void stop() {
    }

    /** Hosts the options page on the build info, as CDT's discovery tab does; OK applies it. */
    static class OptionsDialog extends Dialog implements AbstractDiscoveryPage.DiscoveryPageContainer {
        private final IScannerConfigBuilderInfo2 buildInfo;

        private final ToolsetDiscoveryOptionsPage page = new ToolsetDiscoveryOptionsPage();

        OptionsDialog(IScannerConfigBuilderInfo2 buildInfo) {
            // A null parent shell makes the dialog top-level.
            super((Shell) null);
            this.buildInfo = buildInfo;
            // The page reaches the build info and the OK button through this container, so the
            // container is set before the page's controls exist.
            page.setContainer(this);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            page.createControl(area);
            return area;
        }

        @Override
        protected void okPressed() {
            // Applies the page's values before super.okPressed closes the dialog and open()
            // returns OK.
            page.performApply();
            super.okPressed();
        }

        public IScannerConfigBuilderInfo2 getBuildInfo() {
            return buildInfo;
        }

        public void updateContainer() {
            // The page may call this during createDialogArea, which runs before the button bar and
            // its OK button exist, so a null button is skipped.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(page.isValid());
            }
        }
    }
}
