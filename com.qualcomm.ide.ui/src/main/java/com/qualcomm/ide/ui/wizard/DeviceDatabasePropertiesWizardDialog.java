package com.qualcomm.ide.ui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that shows the device database properties wizard.
 */
public class DeviceDatabasePropertiesWizardDialog extends WizardDialog {

    /**
     * Adds nothing to WizardDialog. It is opened by the view's Properties action.
     */
    public DeviceDatabasePropertiesWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }
}
