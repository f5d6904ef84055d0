package com.qualcomm.ide.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Hexagon perspective: the editor area with the Device Database view below it.
 */
public class HexagonPerspectiveFactory implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        // The id must match DeviceDatabaseView.ID. With 0.7f the editor keeps 70% and the view
        // takes the bottom 30%.
        layout.addView("com.qualcomm.ide.ui.view.devicedb", IPageLayout.BOTTOM, 0.7f, //$NON-NLS-1$
                layout.getEditorArea());
    }
}
