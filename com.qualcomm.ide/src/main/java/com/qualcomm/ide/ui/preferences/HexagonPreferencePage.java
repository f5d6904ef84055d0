/*
 * Shows a single directory field for the Hexagon SDK, pre-filled from GetSDKPath when the page is
 * built. When OK is pressed, the trimmed text is saved as a global property through IDECorePlugin.
 * If saving fails, the error is logged and false is returned, so the OK does not complete.
 */
package com.qualcomm.ide.ui.preferences;

import com.qualcomm.ide.QualcommIDE;
import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.ProjectProperty;
import com.qualcomm.ide.ui.intro.GetSDKPath;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Window > Preferences > Hexagon: the Hexagon SDK folder, kept as the global property
 * HEXAGON_SDK_ROOT.
 */
public class HexagonPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private DirectoryFieldEditor sdkRoot;

    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The field has no preference store here, so its value is set and read by hand in this
        // page.
        sdkRoot = new DirectoryFieldEditor("HEXAGON_SDK_ROOT", "Hexagon SDK path:", composite); //$NON-NLS-1$
        String path = new GetSDKPath().getSDKPath();
        // A null path from GetSDKPath shows as an empty field.
        sdkRoot.setStringValue(path == null ? "" : path); //$NON-NLS-1$
        return composite;
    }

    @Override
    public boolean performOk() {
        try {
            // Trimming means a value of blank spaces is saved as an empty string.
            IDECorePlugin.setProperty(new ProjectProperty("HEXAGON_SDK_ROOT", sdkRoot.getStringValue().trim())); //$NON-NLS-1$
        } catch (CoreException e) {
            QualcommIDE.log(e.getMessage(), e);
            return false;
        }
        return true;
    }
}
