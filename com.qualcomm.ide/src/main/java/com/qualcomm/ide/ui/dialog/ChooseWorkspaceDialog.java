/*
 * Shows a title-area dialog where the user picks a workspace directory, creates that directory if
 * needed, and records the choice in configuration-scope preferences under the "org.eclipse.ui.ide"
 * node. prompt() either opens the dialog or, when the show-selection flag is off, answers silently
 * with the most recent stored workspace or the user's home directory. OK in the dialog and the
 * silent home-directory path share the same steps: checkAndCreateWorkspaceRoot validates the path,
 * concatenatedNewWorkspacesString rebuilds the newline-joined recent list, and the node is
 * flushed. Reads go through the ScopedPreferenceStore and writes through the Preferences node,
 * both on the same scope and node.
 */
package com.qualcomm.ide.ui.dialog;

import com.qualcomm.ide.QualcommIDE;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Custom workspace selection dialog that stores whether or not a workspace selection dialog
 * should be shown at startup time.
 * 
 */
public class ChooseWorkspaceDialog extends TitleAreaDialog

{
    /**
     * Created in createDialogArea, so it is null until the dialog has been opened; okPressed reads
     * the chosen path from it.
     */
    private Combo     workspaceTextCombo;
    /**
     * Checked means "do not prompt next time"; okPressed stores the inverse of its selection as
     * the show-selection flag.
     */
    private Button    rememberWorkspaceButton;
    /**
     * The chosen path handed back by prompt and getWorkspace: set on OK, set to the home directory
     * on the silent path, and cleared to null on cancel.
     */
    private String    workspaceName;
    /**
     * Read once when the dialog is constructed; every use goes through Math.max(value, 5), so an
     * unset key (read as 0) still gives a history of 5 entries.
     */
    private int       numberOfWorkspacesToRemember               = ChooseWorkspaceDialog.store
                                                                         .getInt(ChooseWorkspaceDialog.maxNumberOfWorkspacesToRemember);
    /**
     * Newline-separated paths, most recent first, read once at construction; IPreferenceStore
     * returns an empty string when the key is unset, which every branch below tests with isEmpty.
     */
    private String    recentlyUsedWorkspacesString               = ChooseWorkspaceDialog.store
                                                                         .getString(ChooseWorkspaceDialog.recentlyUsedWorkspaces);
    /**
     * Every write in this class goes to this node and only reaches storage when flush is called.
     */
    private static final Preferences   myPref                                 = ConfigurationScope.INSTANCE
                                                                                      .getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
    /**
     * Reads the same scope and node that myPref writes to.
     */
    private static final IPreferenceStore   store                                  = new ScopedPreferenceStore(
                                                                                          ConfigurationScope.INSTANCE,
                                                                                          "org.eclipse.ui.ide"); //$NON-NLS-1$
    /**
     * A preference constant to show (or not) workspace selection at launch time. This key also controls if the
     * prompting dialog appears at startup time.
     */
    private static final String  showWorkspaceSelectionDialog                   = Messages.CHOOSEWORKSPACEDIALOG_SHOW_WORKSPACE_SELECTION_DIALOG;
    /**
     * Preference keys taken from the message bundle, so the stored setting depends on the bundle
     * text.
     */
    private static final String  recentlyUsedWorkspaces                         = Messages.CHOOSEWORKSPACEDIALOG_RECENT_WORKSPACES;
    private static final String  maxNumberOfWorkspacesToRemember                = Messages.CHOOSEWORKSPACEDIALOG_MAX_RECENT_WORKSPACES;

    /**
     * Creates the dialog and sets its title image, title area color and default image.
     */
    public ChooseWorkspaceDialog() {
        // The active shell of the default display becomes the parent; getActiveShell can return
        // null when no shell is active.
        super(Display.getDefault().getActiveShell());
        // Loaded through the class loader, so the path is relative to the classpath root rather
        // than to this package.
        InputStream titleImageStream = getClass().getClassLoader().getResourceAsStream(
                "icons/idewelcome.png"); //$NON-NLS-1$
        Image titleImage = new Image(null, titleImageStream);
        if (titleImage != null) {
            this.setTitleImage(titleImage);
        }
        // Light-blue background for the title area.
        this.setTitleAreaColor(new RGB(205, 225, 255));

        InputStream defaultImageStream = getClass().getClassLoader().getResourceAsStream(
                "icons/ide.png"); //$NON-NLS-1$
        Image defaultImage = new Image(null, defaultImageStream);
        if (defaultImage != null) {
            this.setDefaultImage(defaultImage);
        }
    }

    /**
     * Prompts the user for a workspace location. The workspace location is the directory containing the projects and
     * the workspace meta data.
     * <p>
     * 
     * @return A String path to the workspace location or <code>null</code> if the user cancels the selection.
     */
    public String prompt() {
        // The stored flag decides between showing the dialog and answering without any UI.
        Boolean showWorkspaceSelection = isShowWorkspaceSelection();
        if (showWorkspaceSelection) {
            // open blocks until the dialog closes; OK only comes back after okPressed has
            // validated the path and written the preferences.
            int id = this.open();
            if(id == Window.OK)
                return workspaceName;
            else
            return null;
        } else {
            // workspaceName is normally still null here, so the list is just the stored order cut
            // to at least 5 entries; for "/a\n/b" the result is [/a, /b].
            List<String> recentlyUsedWorkspacesList = ChooseWorkspaceDialog.generateListOfRecentlyUsedWorkspaces(
                    recentlyUsedWorkspacesString, workspaceName, Math
                            .max(numberOfWorkspacesToRemember, 5));
            // With a stored history the most recent entry is returned as it stands, without
            // creating the directory or writing preferences.
            if(!recentlyUsedWorkspacesString.isEmpty()){
            return recentlyUsedWorkspacesList.get(0);
            } else {
                // With no history, the home directory becomes the workspace, and createWorkspace
                // creates it and records it.
                workspaceName = System.getProperty("user.home");
                createWorkspace();
                return workspaceName;
            }
        }
    }

    /**
     * Prompts the user for a workspace location.
     * <p>
     * 
     * @return A String path to the workspace location or <code>null</code> if the user cancels the selection.
     */
    public String prompt(int flag) {
        // The flag is not read; the dialog always opens, whatever the stored show-selection
        // preference says.
        int id = this.open();
        if(id == Window.OK)
            return workspaceName;
        else
            return null;
    }

    /**
     * When invoked by "prompt()" method, this method create the workspace root as well as updating the workspace
     * preference.
     */
    private void createWorkspace(){
        // Same steps as okPressed, except that prompting is turned off unconditionally and a
        // different error text is used.
        boolean success = false;
        try{
            success = checkAndCreateWorkspaceRoot(workspaceName);
        }catch(Exception e){
            // The error text goes to a dialog that is not open on this path, and nothing is
            // written to preferences.
            this.setErrorMessage(e.getMessage());
            return;
        }
        if (!success) {
            setErrorMessage(Messages.CHOOSEWORKSPACEDIALOG_WORKSPACE_COULD_NOT_BE_CREATED_ERROR);
        } else {
            // Turning prompting off means the next prompt() takes the silent branch and returns
            // this workspace.
            myPref.putBoolean(showWorkspaceSelectionDialog, false);
            if (!recentlyUsedWorkspacesString.isEmpty()) {
                // Moves workspaceName to the front of the stored list and keeps at most max(n, 5)
                // entries.
                String newRecentlyUsedWorkspaces = ChooseWorkspaceDialog.concatenatedNewWorkspacesString(
                        recentlyUsedWorkspacesString, workspaceName, Math
                                .max(numberOfWorkspacesToRemember, 5));
                myPref.put(recentlyUsedWorkspaces, newRecentlyUsedWorkspaces);
                // keep the previous number - if set to be greater than 5, the recently used workspaces list will be increased
                myPref.putInt(maxNumberOfWorkspacesToRemember, Math
                        .max(numberOfWorkspacesToRemember, 5));
            } else {
                myPref.put(recentlyUsedWorkspaces, workspaceName);
                // The very first entry sets the history size to 1; later writes raise it to at
                // least 5 through Math.max.
                myPref.putInt(maxNumberOfWorkspacesToRemember, 1);
            }
            // Written as 3 on every successful selection, under a key taken from the message
            // bundle.
            myPref.putInt(Messages.CHOOSEWORKSPACEDIALOG_RECENT_WORKSPACES_PROTOCOL, 3);
            try {
                // Only the flush persists the puts above; if it fails, the error is logged and the
                // dialog still closes with OK.
                myPref.flush();
            } catch(BackingStoreException e){
                QualcommIDE.log(Messages.ChooseWorkspaceDialog_BACKING_STORE_EXCEPTION, e);
            }
            super.okPressed();
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ChooseWorkspaceDialog_CHOOSE_WORKSPACE);
    }

    /**
     * IPreferenceStore returns false for an unset boolean, so with no stored value prompt() skips
     * the dialog.
     */
    public Boolean isShowWorkspaceSelection() {
        return ChooseWorkspaceDialog.store.getBoolean(ChooseWorkspaceDialog.showWorkspaceSelectionDialog);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Add filter for escape in display so that it cancels the dialog, while the dialog is open.
        final Listener escapeFilter = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.keyCode == SWT.ESC) {
                    cancelPressed();
                }
            }
        };
        // A display-wide filter catches Escape in any widget while the dialog is open and routes
        // it to cancelPressed, which clears workspaceName.
        parent.getDisplay().addFilter(SWT.KeyDown, escapeFilter);
        // Removing the filter when the parent is disposed stops it from firing after the dialog
        // has gone.
        parent.addDisposeListener(e -> e.display.removeFilter(SWT.KeyDown, escapeFilter));
        // base composite
        final Composite composite = (Composite) super.createDialogArea(parent);
        
        setTitle(Messages.ChooseWorkspaceDialog_PICK_WORKSPACE);
        setMessage(Messages.ChooseWorkspaceDialog_WORKSPACE_MESSAGE);

        try {

            // this is the inner panel for layout
            Composite innerPanel = new Composite(composite, SWT.NONE);
            // Three columns, filled in creation order: the label, the combo and then the browse
            // button added further down.
            GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            innerPanel.setLayout(layout);
            innerPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            innerPanel.setFont(composite.getFont());
            // label to the left
            Label label = new Label(innerPanel, SWT.NONE);
            label.setText(Messages.ChooseWorkspaceDialog_ROOT_PATH);

            workspaceTextCombo = new Combo(innerPanel, SWT.DROP_DOWN | SWT.BORDER | SWT.LEAD);
            workspaceTextCombo.setFocus();
            // Width hint of 400 pixels; the height is left to the widget.
            workspaceTextCombo.setLayoutData(new GridData(400, SWT.DEFAULT));
            if (!recentlyUsedWorkspacesString.isEmpty()) {
                // The first stored entry becomes the initial text, and every entry is also offered
                // in the drop-down.
                List<String> recentlyUsedWorkspacesList = ChooseWorkspaceDialog.generateListOfRecentlyUsedWorkspaces(
                        recentlyUsedWorkspacesString, workspaceName, Math
                                .max(numberOfWorkspacesToRemember, 5));
                if (recentlyUsedWorkspacesList.get(0) != null) {
                    workspaceTextCombo.setText(recentlyUsedWorkspacesList.get(0));
                } else {
                    workspaceTextCombo.setText(System.getProperty("user.home"));
                }
                int length = recentlyUsedWorkspacesList.size();
                for (int i = 0; i < length; i++) {
                    workspaceTextCombo.add(recentlyUsedWorkspacesList.get(i));
                }
            } else {
                workspaceTextCombo.setText(System.getProperty("user.home"));
            }
            // Registered after the initial setText calls, so those do not fire it; it then keeps
            // OK enabled only while the text holds a non-whitespace character, e.g. "   " disables
            // OK and " /ws" enables it.
            workspaceTextCombo.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    Button okButton = getButton(IDialogConstants.OK_ID);
                    String currentWorkspace = workspaceTextCombo.getText();
                    if (okButton != null && !okButton.isDisposed()) {
                        boolean nonWhitespaceFound = false;
                        // the OK button is enabled only if the path has a non-whitespace character
                        for (int i = 0; !nonWhitespaceFound && i < currentWorkspace.length(); i++) {
                            if (!Character.isWhitespace(currentWorkspace.charAt(i))) {
                                nonWhitespaceFound = true;
                            }
                        }
                        okButton.setEnabled(nonWhitespaceFound);
                    }
                    if (currentWorkspace == null || currentWorkspace == "") {
                        okButton.setEnabled(false);
                    }
                }
            });
            GridLayout rememberWorkspaceButtonLayout = new GridLayout(1, false);
            rememberWorkspaceButtonLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            // A separate panel below the inner panel; FILL_BOTH with END vertical alignment pushes
            // the checkbox to the bottom of the dialog area.
            Composite rememberWorkspaceButtonPanel = new Composite(composite, SWT.NONE);
            rememberWorkspaceButtonPanel.setLayout(rememberWorkspaceButtonLayout);
            GridData rememberWorkspaceButtonData = new GridData(GridData.FILL_BOTH);
            rememberWorkspaceButtonData.verticalAlignment = GridData.END;
            rememberWorkspaceButtonPanel.setLayoutData(rememberWorkspaceButtonData);
            rememberWorkspaceButton = new Button(rememberWorkspaceButtonPanel, SWT.CHECK);
            rememberWorkspaceButton.setText(Messages.ChooseWorkspaceDialog_REMEMBER_WORKSPACE);
            // Checked when prompting is currently off, mirroring the inverse value that okPressed
            // stores.
            rememberWorkspaceButton.setSelection(!ChooseWorkspaceDialog.store
                    .getBoolean(ChooseWorkspaceDialog.showWorkspaceSelectionDialog));
            // The listener does nothing; the checkbox state is read only in okPressed.
            rememberWorkspaceButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                }
            });
            Button browseButton = new Button(innerPanel, SWT.PUSH);
            browseButton.setText(Messages.ChooseWorkspaceDialog_BROWSE);
            // setButtonLayoutData gives the button GridData, which the cast on the next line
            // depends on.
            setButtonLayoutData(browseButton);
            GridData data = (GridData) browseButton.getLayoutData();
            data.horizontalAlignment = SWT.END;
            browseButton.setLayoutData(data);
            browseButton.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    DirectoryDialog dialog = new DirectoryDialog(getParentShell());
                    dialog.setText(Messages.ChooseWorkspaceDialog_SELECT_WORKSPACE);
                    dialog.setMessage(Messages.ChooseWorkspaceDialog_ABOUT_WORKSPACE);
                    // open returns null when the directory chooser is cancelled.
                    String selectedDirectoryName = dialog.open();
                    if (selectedDirectoryName == null) {
                        // cancelled
                        if (workspaceTextCombo.getText().length() == 0) {
                            setMessage(Messages.ChooseWorkspaceDialog_SELECT_DIRECTORY, IMessageProvider.ERROR);
                        }
                    } else {
                        setMessage(Messages.ChooseWorkspaceDialog_ABOUT_WORKSPACE);
                        // setText fires the modify listener, which re-enables OK for the chosen
                        // directory.
                        workspaceTextCombo.setText(selectedDirectoryName);
                    }
                }
            });
            return innerPanel;
        } catch (Exception e) {
            QualcommIDE.log(Messages.ChooseWorkspaceDialog_EXCEPTION_THROWN, e);
            return null;
        }

    }

    @Override
    protected void okPressed() {
        // The text is used untrimmed, exactly as typed or selected.
        workspaceName = workspaceTextCombo.getText();
        boolean success = false;
        try{
            success = checkAndCreateWorkspaceRoot(workspaceName);
        }catch(Exception e){
            // A creation or validation failure shows the exception message in the title area and
            // leaves the dialog open.
            this.setErrorMessage(e.getMessage());
            return;
        }
        if (!success) {
            setErrorMessage(Messages.ChooseWorkspaceDialog_WORKSPACE_NOT_CREATED);
        } else {
            // Stores the inverse of the checkbox, so a checked box makes the next prompt() silent.
            myPref.putBoolean(showWorkspaceSelectionDialog, !rememberWorkspaceButton.getSelection());
            if (!recentlyUsedWorkspacesString.isEmpty()) {
                // Example: stored "/a\n/b", a selection of "/b" and a history of 5 give "/b\n/a".
                String newRecentlyUsedWorkspaces = ChooseWorkspaceDialog.concatenatedNewWorkspacesString(
                        recentlyUsedWorkspacesString, workspaceName, Math
                                .max(numberOfWorkspacesToRemember, 5));
                myPref.put(recentlyUsedWorkspaces, newRecentlyUsedWorkspaces);
                // keep the previous number - if set to be greater than 5, the recently used workspaces list will be increased
                myPref.putInt(maxNumberOfWorkspacesToRemember, Math
                        .max(numberOfWorkspacesToRemember, 5));
            } else {
                myPref.put(recentlyUsedWorkspaces, workspaceName);
                myPref.putInt(maxNumberOfWorkspacesToRemember, 1);
            }
            myPref.putInt(Messages.CHOOSEWORKSPACEDIALOG_RECENT_WORKSPACES_PROTOCOL, 3);
            try {
                myPref.flush();
            } catch(BackingStoreException e){
                QualcommIDE.log(Messages.ChooseWorkspaceDialog_BACKING_STORE_EXCEPTION, e);
            }
            // Closes with OK only after the preferences have been written, so prompt then returns
            // workspaceName.
            super.okPressed();
        }
    }

    @Override
    protected void cancelPressed() {
        // Cleared so that prompt and getWorkspace report null after a cancel, including one
        // triggered by the Escape filter.
        workspaceName = null;
        super.cancelPressed();
    }

    /**
     * Splits the newline-separated workspace list, moves workspaceName (if not null) to the front and keeps at most
     * maxHistory entries.
     */
    private static List<String> generateListOfRecentlyUsedWorkspaces(String lastUsed, String workspaceName, int maxHistory) {
        // Null input gives null, which concatenatedNewWorkspacesString passes on as null.
        if (lastUsed == null) {
            return null;
        }
        List<String> lastUsedWorkspaces = new ArrayList<String>();
        String[] lines = lastUsed.split("\n"); //$NON-NLS-1$
        for (String str : lines) {
            lastUsedWorkspaces.add(str);
        }
        // Taking the name out before inserting it at index 0 turns a re-selection into a move to
        // the front rather than a duplicate entry.
        lastUsedWorkspaces.remove(workspaceName);
        if (!lastUsedWorkspaces.contains(workspaceName) && workspaceName != null){
            lastUsedWorkspaces.add(0,workspaceName);
        }
        // Example: "/a\n/b\n/c" with name "/c" and maxHistory 2 becomes [/c, /a, /b] and is then
        // cut to [/c, /a].
        if (lastUsedWorkspaces.size() > maxHistory) {
            List<String> toRemove = new ArrayList<String>();
            for (int i = maxHistory; i < lastUsedWorkspaces.size(); i++) {
                toRemove.add(lastUsedWorkspaces.get(i));
            }
            lastUsedWorkspaces.removeAll(toRemove);
            return lastUsedWorkspaces;
        }
        return lastUsedWorkspaces;
    }

    /**
     * Builds the updated recently used workspaces list and joins it with newlines.
     */
    private static String concatenatedNewWorkspacesString(String lastUsedWorkspaces, String availableSelectedWorkspace,
            int maxHistory) {
        // Joins the entries with '\n' and no trailing newline; for example, [/c, /a] becomes
        // "/c\n/a".
        List<String> lastUsedWorkspacesList = ChooseWorkspaceDialog.generateListOfRecentlyUsedWorkspaces(
                lastUsedWorkspaces, availableSelectedWorkspace, maxHistory);
        StringBuffer strBuf = new StringBuffer();
        if (lastUsedWorkspacesList != null) {
            for (int i = 0; i < lastUsedWorkspacesList.size(); i++) {
                strBuf.append(lastUsedWorkspacesList.get(i));
                if (i != lastUsedWorkspacesList.size() - 1) {
                    strBuf.append('\n');
                }
            }
            return strBuf.toString();
        } else {
            return null;
        }
    }

    /**
     * mkdirs creates any missing parent directories. The method either returns true or throws with
     * a message, and okPressed and createWorkspace show that message as their error text.
     */
    private static boolean checkAndCreateWorkspaceRoot(String wsRoot) throws Exception {
        File rootFile = new File(wsRoot);
        if (!rootFile.exists() && !rootFile.mkdirs()) {
            throw new Exception("The directory workspace " + wsRoot
                    + " cannot be created.");
        }
        // A path that already exists as a regular file is rejected here.
        if (!rootFile.isDirectory()) {
            throw new Exception("Workspace location cannot be a file");
        }
        return true;
    }

    /**
     * Returns null before any OK and after a cancel.
     */
    public String getWorkspace() {
        return workspaceName;
    }

}
