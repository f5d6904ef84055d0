package com.qualcomm.ide.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage: contains a Text input field to accept device database refresh 
 * time and a button to enable/disable display device notification
 */
public class DeviceDatabasePropertiesWizardPage extends WizardPage {

    private Text txtdeviceDbRefreshTimePeriod;

    private Button btnPopDeviceNotification;

    //Min & Max accepted time period for refreshing device database (in seconds)
    public static int DEVICE_DB_MIN_TIME_PERIOD = 0;

    /**
     * Both bounds are inclusive and are read by the verify listener and by
     * setDeviceDbRefreshTimePeriod.
     */
    public static int DEVICE_DB_MAX_TIME_PERIOD = 60;

    /**
     * Create the wizard page.
     * @param pageName
     * @param title
     * @param titleImage
     */
    protected DeviceDatabasePropertiesWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        // The page stays incomplete until the field holds a value in range.
        setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        //Set layout and Type of Wizard page
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gl_container = new GridLayout();
        container.setLayout(gl_container);

        //Layout and add field to accept device database refresh time period
        gl_container.numColumns = 4;
        // With four columns, the label and the three-column text field fill the first row, and the
        // checkbox starts the next row.
        Label deviceDbRefreshTimePeriodLabel = new Label(container, SWT.NONE);
        deviceDbRefreshTimePeriodLabel.setText("Device database refresh time period(seconds)");
        deviceDbRefreshTimePeriodLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));

        txtdeviceDbRefreshTimePeriod = new Text(container, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
        txtdeviceDbRefreshTimePeriod.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3,
                                                                1));

        //Input checker
        txtdeviceDbRefreshTimePeriod.addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent event) {
                try {
                    String currentText = txtdeviceDbRefreshTimePeriod.getText();
                    // SWT asks before applying the edit, so rebuild the text it would produce by
                    // replacing the range from start to end with the typed text. For example, "5"
                    // plus "9" typed at the end gives start=end=1 and "59".
                    String text = currentText.substring(0, event.start) + event.text + currentText.substring(event.end);
                    // An empty field is let through so the user can clear it and retype, but the
                    // page stays incomplete until a number is entered.
                    if (text == null || text.trim().length() == 0) {
                        event.doit = true;
                        setPageComplete(false);
                        return;
                    }

                    // Letters, inner spaces and numbers too large for an int make parseInt throw,
                    // and the catch below rejects the edit.
                    int value = Integer.parseInt(text);
                    if ((value >= DEVICE_DB_MIN_TIME_PERIOD) && (value <= DEVICE_DB_MAX_TIME_PERIOD)) {
                        event.doit = true;
                        setPageComplete(true);
                    } else {
                        // Out-of-range edits are refused and the completion state is left as it
                        // was. For example, "60" followed by "0" gives "600", which is rejected.
                        event.doit = false;
                    }
                } catch (Exception e) {
                    event.doit = false;
                    return;
                }

            }
        });

        //Add everything the the wizard page
        setControl(container);

        //Button to display/hide device notification
        btnPopDeviceNotification = new Button(container, SWT.CHECK);
        btnPopDeviceNotification.setText("Display device connected/disconnected notification");

        btnPopDeviceNotification.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    }




    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }

    /**
     * getDeviceDbRefreshTimePeriod() return the device database refresh time period
     * @return int
     */
    public int getDeviceDbRefreshTimePeriod() {
        // This throws NumberFormatException while the field is empty.
        return Integer.parseInt(txtdeviceDbRefreshTimePeriod.getText());
    }

    /**
     * getDisplayDeviceNotification() return if device notification should be displayed
     * @return boolean
     */
    public boolean getDisplayDeviceNotification() {
        return btnPopDeviceNotification.getSelection();
    }

    /**
     * setDeviceDbRefreshTimePeriod() to set value of the devie database refresh time period
     * @param value
     * @return boolean, true if operation is successful
     */
    public boolean setDeviceDbRefreshTimePeriod(int value) {
        //Check pre-conditions [not null and between min and max time period]
        if ((null != txtdeviceDbRefreshTimePeriod) && (value >= DEVICE_DB_MIN_TIME_PERIOD)
                && (value <= DEVICE_DB_MAX_TIME_PERIOD)) {

            txtdeviceDbRefreshTimePeriod.setText(Integer.toString(value));
            return true;
        }
        return false;
    }

    /**
     * setDisplayDeviceNotification() to set when device notification should be displayed
     * @param value
     * @return boolean, true if operation is successful
     */
    public boolean setDisplayDeviceNotification(boolean value) {
        // This returns false if createControl has not yet created the checkbox.
        if (null != btnPopDeviceNotification) {
            btnPopDeviceNotification.setSelection(value);
            return true;
        }
        return false;
    }
}
