/*
 * Serves as the SWT drop target of a workbench window's editor area. During a drag it forces the
 * operation to copy. On drop it tests the event's current data type against four transfers in turn
 * and opens one editor per dropped item, either through the IDE helpers or through the page. If an
 * editor fails to open, the failure is logged and the rest of that drop is not opened, because the
 * catch sits outside every loop.
 */
package com.qualcomm.ide.ui.dragdrop;

import com.qualcomm.ide.QualcommIDE;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorInputTransfer;
import org.eclipse.ui.part.MarkerTransfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Opens what is dropped on the editor area: files from outside the workbench and workspace
 * files, each in its default editor, editor inputs in their editor, markers at their place.
 */
public class EditorAreaDropMyListener extends DropTargetAdapter {

    /**
     * The active page is fetched from this window at each drop, so editors open in whichever page
     * is active at that moment.
     */
    private final IWorkbenchWindow window;

    public EditorAreaDropMyListener(IWorkbenchWindow window) {
        this.window = window;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // open a copy: never move the dropped files
        event.detail = DND.DROP_COPY;
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        // SWT calls this when the user changes the operation, for example with a modifier key, so
        // detail is reset to keep it a copy.
        event.detail = DND.DROP_COPY;
    }

    @Override
    public void drop(DropTargetEvent event) {
        IWorkbenchPage page = window.getActivePage();
        // With no active page there is nowhere to open an editor, and null data gives nothing to
        // open, so either case ends the drop.
        if (page == null || event.data == null) {
            return;
        }
        try {
            // Only the first transfer that matches the current type is handled, and each cast
            // below relies on that transfer's data form.
            if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                for (String file : (String[]) event.data) {
                    IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(new Path(file)));
                }
            } else if (ResourceTransfer.getInstance().isSupportedType(event.currentDataType)) {
                for (IResource resource : (IResource[]) event.data) {
                    // Folders and projects are skipped, since only files are opened.
                    if (resource instanceof IFile) {
                        IDE.openEditor(page, (IFile) resource);
                    }
                }
            } else if (EditorInputTransfer.getInstance().isSupportedType(event.currentDataType)) {
                for (EditorInputTransfer.EditorInputData data : (EditorInputTransfer.EditorInputData[]) event.data) {
                    page.openEditor(data.input, data.editorId);
                }
            } else if (MarkerTransfer.getInstance().isSupportedType(event.currentDataType)) {
                for (IMarker marker : (IMarker[]) event.data) {
                    IDE.openEditor(page, marker);
                }
            }
        } catch (PartInitException e) {
            QualcommIDE.log(e.getMessage(), e);
        }
    }
}
