/*
 * Shows a small JFace popup holding one message label with black text on a white background, moves
 * it to the display's bottom-right corner and closes it on its own after a fixed delay. The
 * constructor stores the message and a four-second lifetime. createDialogArea then builds the
 * label and starts a background thread that sleeps for that lifetime and hands close() back to the
 * UI thread.
 */
package com.qualcomm.ide.ui.views;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PopUpDialog extends PopupDialog {
    private String mainMessage;

    /**
     * Lifetime of the popup in seconds, read by the closing thread.
     */
    private int activeTime;


    public PopUpDialog(final Shell parent, final int shellStyle, final boolean takeFocusOnOpen,
            final boolean persistSize, final boolean persistLocation, final boolean showDialogMenu,
            final boolean showPersistActions, final String titleText, final String infoText, final String mainMessage) {
        super(parent, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions,
                titleText, infoText);
        this.mainMessage = mainMessage;
        this.activeTime = 4; // seconds
    }

    @Override
    protected void adjustBounds() {
        super.adjustBounds();
        // Display.getCurrent() is null off the UI thread, so the default display is the fallback.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        Rectangle rect = display.getBounds();
        // Puts the shell's top-left corner at the far corner of the display bounds, e.g. bounds
        // (0, 0, 1920, 1080) give location (1920, 1080).
        getShell().setLocation(rect.x + rect.width, rect.y + rect.height);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {

        Control control = super.createDialogArea(parent);
        Composite composite = (Composite) control;
        Label label = new Label(composite, SWT.FILL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        label.setText(this.mainMessage);
        // Widget creation runs on the UI thread, so getCurrent() returns that thread's display
        // here.
        Display current = Display.getCurrent();
        Color white = current.getSystemColor(SWT.COLOR_WHITE);
        Color black = current.getSystemColor(SWT.COLOR_BLACK);
        label.setBackground(white);
        label.setForeground(black);

        // Close the popup automatically once activeTime has elapsed
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // 4 seconds times 1000 gives a 4000 ms sleep; an interrupt ends the sleep
                    // early and the popup still closes.
                    Thread.sleep(PopUpDialog.this.activeTime * 1000);
                } catch (InterruptedException e) {
                }
                // Widgets may only be touched on the UI thread, so close() is queued there instead
                // of being called from this thread.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        PopUpDialog.this.close();
                    }
                });
            }
        });
        t.start();
        return composite;
    }

}
