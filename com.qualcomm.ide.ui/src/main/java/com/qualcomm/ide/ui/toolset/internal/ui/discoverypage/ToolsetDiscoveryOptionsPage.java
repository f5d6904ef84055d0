/*
 * Lets the user set, for one scanner-configuration discovery provider, whether its output parser
 * is enabled, which command to run and with what arguments. createControl builds a checkbox, a
 * command field with an arrow button that opens a file chooser, and an arguments field, then loads
 * their values from the container's build info. Throughout, the provider is the first id in that
 * build info's provider list. Every text edit asks the container to update, and the page is valid
 * only while the trimmed command is non-empty; populateBuildInfo writes the widgets back, and
 * restoreFromBuildinfo reloads them.
 */
package com.qualcomm.ide.ui.toolset.internal.ui.discoverypage;

import com.qualcomm.ide.ui.DiscoveryMessages;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.ui.dialogs.AbstractDiscoveryPage;
import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ToolsetDiscoveryOptionsPage extends AbstractDiscoveryPage {
    private Button enabledButton;
    private Text runCommandText;
    private Text runArgsText;

    public ToolsetDiscoveryOptionsPage() {
        super("");
    }

    /**
     * Starts true, so the page counts as valid until the command field first changes.
     */
    private boolean valid = true;
    
    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout());
        Group profileGroup = new Group(page, SWT.SHADOW_IN);
        profileGroup.setText(DiscoveryMessages.ScannerConfigOptionsDialog_profile_group_label);
        profileGroup.setLayout(new GridLayout());
        profileGroup.setLayoutData(new GridData());
        
        ControlFactory.createSeparator(profileGroup, 3);
        
        enabledButton = new Button(profileGroup, SWT.CHECK);
        enabledButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                // Both text fields follow the checkbox; when it is unchecked they are disabled,
                // but populateBuildInfo still saves their contents.
                runCommandText.setEnabled(enabledButton.getSelection());
                runArgsText.setEnabled(enabledButton.getSelection());
            }
        });

        // Empty label used as a spacer; the default single-column GridLayout puts each widget on
        // its own row.
        new Label(profileGroup, SWT.SHADOW_IN);
        runCommandText = new Text(profileGroup, SWT.SINGLE | SWT.BORDER);
        runCommandText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String cmd = runCommandText.getText().trim();
                // A blank or whitespace-only command makes the page invalid; updateContainer lets
                // the container query isValid again.
                valid = (cmd.length() > 0);
                getContainer().updateContainer();
            }
        });

        Button siBrowseButton = new Button(profileGroup, SWT.ARROW);
        siBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
                dialog.setText(SI_DIALOG);
                String fileName = runCommandText.getText().trim();
                // Example: with separator "/", "/opt/tools/gcc" opens the chooser in "/opt/tools";
                // a command with no separator leaves the chooser's default folder.
                int lastSeparatorIndex = fileName.lastIndexOf(File.separator);
                if (lastSeparatorIndex != -1) {
                    dialog.setFilterPath(fileName.substring(0, lastSeparatorIndex));
                }

                String res = dialog.open();
                // null means the chooser was cancelled, so the field keeps its text.
                if (res == null) {
                    return;
                }
                // Setting the text fires the modify listener, so validity is rechecked for the
                // chosen path.
                runCommandText.setText(res);
            }
        });

        new Label(profileGroup, SWT.SHADOW_IN);
        runArgsText = new Text(profileGroup, SWT.SINGLE | SWT.BORDER);
        runArgsText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                getContainer().updateContainer();
            }
        });
        setControl(page);

        // Values are loaded only after setControl; the setText on the command field fires its
        // listener, so valid matches the stored command from the start.
        IScannerConfigBuilderInfo2 builderInfo = getContainer().getBuildInfo();
        String providerId = getProfileProviderId();
        enabledButton.setSelection(builderInfo.isProviderOutputParserEnabled(providerId));
        runCommandText.setText(builderInfo.getProviderRunCommand(providerId));
        runArgsText.setText(builderInfo.getProviderRunArguments(providerId));
        // Enabled state must be applied here because the selection listener fires only on user
        // clicks, not on setSelection.
        runCommandText.setEnabled(enabledButton.getSelection());
        runArgsText.setEnabled(enabledButton.getSelection());
    }

    /**
     * Returns the first provider id of the container's build info, or an empty string when there
     * is no build info or the list is empty.
     */
    private String getProfileProviderId() {
        IScannerConfigBuilderInfo2 builderInfo = getContainer().getBuildInfo();
        if (builderInfo == null) {
            return "";
        }
        List<String> providerIDs = builderInfo.getProviderIdList();
        if (providerIDs.size() == 0) {
            return "";
        }
        return providerIDs.iterator().next();
    }

    @Override
	public boolean isValid() {
        return valid;
    }

    @Override
	protected void populateBuildInfo(IScannerConfigBuilderInfo2 buildInfo) {
        // A null build info is ignored and nothing is written.
        if (buildInfo == null) {
            return;
        }
        // The provider id comes from the container's build info, not from the argument being
        // filled.
        String providerId = getProfileProviderId();
        buildInfo.setProviderOutputParserEnabled(providerId, enabledButton.getSelection());
        // Both strings are stored trimmed, matching the trimmed value the validity check uses.
        buildInfo.setProviderRunCommand(providerId, runCommandText.getText().trim());
        buildInfo.setProviderRunArguments(providerId, runArgsText.getText().trim());
    }

    @Override
	protected void restoreFromBuildinfo(IScannerConfigBuilderInfo2 buildInfo) {
        if (buildInfo == null) {
            return;
        }
        String providerId = getProfileProviderId();
        enabledButton.setSelection(buildInfo.isProviderOutputParserEnabled(providerId));
        // These setText calls fire the modify listeners, which re-evaluate validity and update the
        // container.
        runCommandText.setText(buildInfo.getProviderRunCommand(providerId));
        runArgsText.setText(buildInfo.getProviderRunArguments(providerId));
    }
}
