/*
 * Configures a single workbench window. It shows the perspective bar and progress indicator, and
 * accepts editor-input, resource, file and marker drops on the editor area. Page, perspective and
 * part listeners registered in preWindowOpen all lead to updateWindowTitle, which compares the
 * current state with the cached last* fields, moves the title property listener to the newly
 * active editor, and calls recomputeWindowTitle to build and set the title. When the last window
 * closes, a confirmation dialog appears unless a stored preference turns it off.
 */
package com.qualcomm.ide.application;

import com.qualcomm.ide.ui.dragdrop.EditorAreaDropMyListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.part.EditorInputTransfer;
import org.eclipse.ui.part.MarkerTransfer;
import org.eclipse.ui.part.ResourceTransfer;
import org.osgi.service.prefs.Preferences;

public class QualcommIDEWorkbenchWindowAdvisor 
  extends WorkbenchWindowAdvisor
{
 /**
  * The only editor carrying editorPropertyListener from this advisor; updateWindowTitle detaches
  * the listener from the old editor before replacing this field.
  */
 private IEditorPart lastActiveEditor;
 /**
  * Together with the page and input fields, this is the snapshot that updateWindowTitle compares
  * against to skip rebuilding an unchanged title.
  */
 private IPerspectiveDescriptor lastPerspective = null;
 private IWorkbenchPage lastActivePage = null;
 private IAdaptable lastInput;

 private IPropertyListener editorPropertyListener = new IPropertyListener() {

   public void propertyChanged(Object source, int propId)
   {
     // PROP_TITLE also covers the part's title tooltip, which computeNewTitle puts into the window
     // title, so a renamed or re-pathed editor refreshes the window title.
     if (propId == IWorkbenchPartConstants.PROP_TITLE) {
       if (lastActiveEditor != null)
         recomputeWindowTitle();
     }
   }
 };

 public QualcommIDEWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
 {
   super(configurer);
 }

 @Override
 public ActionBarAdvisor createActionBarAdvisor(
   IActionBarConfigurer configurer) 
 {
   return new QualcommIDEActionBarAdvisor(configurer);
 }

 public void preStartup() 
 {
   // Background jobs are suspended before the workbench starts and stay suspended until the job
   // manager is resumed.
   Job.getJobManager().suspend();
 }

 @Override
 public void preWindowOpen() 
 {
   IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
   if (configurer != null) {
     configurer.setShowPerspectiveBar(true);
     configurer.setShowProgressIndicator(true);

     // These four transfers let the editor area take drops of editor inputs, workspace resources,
     // operating-system files and markers; the listener below decides what happens with each drop.
     configurer.addEditorAreaTransfer(EditorInputTransfer.getInstance());
     configurer.addEditorAreaTransfer(ResourceTransfer.getInstance());
     configurer.addEditorAreaTransfer(FileTransfer.getInstance());
     configurer.addEditorAreaTransfer(MarkerTransfer.getInstance());
     configurer
       .configureEditorAreaDropListener(new EditorAreaDropMyListener(
         configurer.getWindow()));

     // Registering before the window opens means the first page and perspective activations
     // already produce a title.
     addTitleUpdateListeners(configurer);
   }
 }

 private void addTitleUpdateListeners(IWorkbenchWindowConfigurer configurer)
 {
   // Update titles when a page is closed, a perspective is
   // activated...
   configurer.getWindow().addPageListener(new IPageListener() {

     public void pageActivated(IWorkbenchPage page)
     {
       updateWindowTitle(false);
     }

	public void pageOpened(IWorkbenchPage page) {
		
	}

	public void pageClosed(IWorkbenchPage page) {
		updateWindowTitle(false);
		
	}
   });
   configurer.getWindow().addPerspectiveListener(new PerspectiveAdapter() {

     @Override
     public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) 
     {
         updateWindowTitle(false);
     }

     @Override
     public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) 
     {
      updateWindowTitle(false); 
     }

	@Override
	public void perspectiveDeactivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		updateWindowTitle(false); 
		
	} 
   });

   configurer.getWindow().getPartService().addPartListener(new IPartListener2() {
    public void partActivated(IWorkbenchPartReference ref) 
    {
     if (ref instanceof IEditorReference) {
       updateWindowTitle(false);
     }
   }
     public void partBroughtToTop(IWorkbenchPartReference ref) 
     {
       if (ref instanceof IEditorReference) 
       {
         updateWindowTitle(false);
       }
     }

     public void partClosed(IWorkbenchPartReference ref) 
     {
      // If editor closed, could have been active editor.
      updateWindowTitle(false);
     }

	public void partDeactivated(IWorkbenchPartReference ref) 
	{
		
	}

	public void partOpened(IWorkbenchPartReference ref) {
		
	}

	public void partHidden(IWorkbenchPartReference ref) 
	{
		   // Passing true makes updateWindowTitle treat the editor as absent, so the editor's
		   // tooltip drops out of the title while the tracked editor is hidden.
		   if (ref.getPart(false) == lastActiveEditor
		             && lastActiveEditor != null) 
		         {
		           updateWindowTitle( true);
		         }		
	}

	public void partVisible(IWorkbenchPartReference ref) {
		
		  // When the tracked editor shows again, the title is rebuilt from the page's real active
		  // editor.
		  if (ref.getPart(false) == lastActiveEditor
		            && lastActiveEditor != null) 
		       {
		         updateWindowTitle( false);
		       }		
	}

	public void partInputChanged(IWorkbenchPartReference ref) {
		
	}
   });

 }

 /**
  * Reads the active page, its active editor and its perspective; clearEditor forces the editor to
  * null. If the editor, perspective and page all match the cached values, the method returns
  * without touching listeners or the title. The input comparison always sees null here.
  */
 private void updateWindowTitle(boolean clearEditor)
 {
   IEditorPart activeEditor = null;
   IWorkbenchWindow activeWindow = getWindowConfigurer().getWindow();

   IWorkbenchPage currentPage = activeWindow.getActivePage();
   IPerspectiveDescriptor persp = null;
   IAdaptable input = null;

   if (currentPage != null) {
     activeEditor = currentPage.getActiveEditor();
     persp = currentPage.getPerspective();
   }
   if (clearEditor) {
     activeEditor = null;
   }
   // Nothing to do?
   if (activeEditor == lastActiveEditor && persp == lastPerspective
       && currentPage == lastActivePage && input == lastInput) {
     return;
   }

   // Update editor title listener
   if (lastActiveEditor != null) {
     // The listener is detached first so that an editor that is no longer active cannot rewrite
     // the window title when its own title changes.
     lastActiveEditor.removePropertyListener(editorPropertyListener);
   }

   // Remember current info.
   lastActiveEditor = activeEditor;
   lastPerspective = persp;
   lastActivePage = currentPage;
   lastInput = input;

   if (activeEditor != null) {
     activeEditor.addPropertyListener(editorPropertyListener);
   }

   recomputeWindowTitle();
 }

private void recomputeWindowTitle() 
{
	 IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    	 String oldTitle = configurer.getTitle();
         String newTitle = computeNewTitle();
         // The shell title is set only when the text actually differs, which avoids redundant
         // updates from the many listener callbacks.
         if (!oldTitle.equals(newTitle)) 
         {
             configurer.setTitle(newTitle);
         }
}
 /**
  * Builds the title outward from the product name. The name falls back to Messages _0 when there
  * is no product or it has no name. The editor tooltip is then prefixed with separator _1, and the
  * perspective label with separator _4. For example, with an active editor in a perspective the
  * result is label, _4, tooltip, _1, product.
  */
 private String computeNewTitle() 
 {

   IWorkbenchWindow window = getWindowConfigurer().getWindow();
   IWorkbenchPage currentPage = window.getActivePage();
   IEditorPart activeEditor = null;

   String title = null;

   IProduct currentProduct = Platform.getProduct();
    if (currentProduct != null) 
    {
        title = currentProduct.getName();
    }

    if (title == null) 
    {
        title = Messages.QualcommIDEWorkbenchWindowAdvisor_0;
    }

   if (currentPage != null) 
   {
	   // The cached editor is used rather than the page's active editor, so after
	   // updateWindowTitle(true) the tooltip is left out even though the page still reports an
	   // active editor.
	   activeEditor = lastActiveEditor;
     String lastActiveEditorTitle = null;

     if (activeEditor != null) 
     {
    	 lastActiveEditorTitle = activeEditor.getTitleToolTip();
    	 title = lastActiveEditorTitle + Messages.QualcommIDEWorkbenchWindowAdvisor_1 + title;
     }
     IPerspectiveDescriptor persp = currentPage.getPerspective();

     // Add perspective label
     String label = Messages.QualcommIDEWorkbenchWindowAdvisor_2;
     if (persp != null) 
	{
		label = persp.getLabel();
	}
	// The perspective label is skipped when it is null or equal to Messages _3. A page without a
	// perspective uses Messages _2 as its label.
	if (label != null && !label.equals(Messages.QualcommIDEWorkbenchWindowAdvisor_3))
	{
		title = label + Messages.QualcommIDEWorkbenchWindowAdvisor_4 + title;
	}
   }
   return title;
 }
 
 
 
 public boolean preWindowShellClose(){

		// The prompt appears only when this is the sole remaining workbench window; closing any
		// other window never asks.
		if(getWindowConfigurer().getWorkbenchConfigurer().getWorkbench().getWorkbenchWindowCount()  == 1)
		{
			// This is the last window
	        final Preferences pref = InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
	        // The prompt flag lives in the org.eclipse.ui.ide instance preferences and defaults to
	        // true when the key has never been stored.
	        boolean exitPromptOnCloseLastWindow = pref.getBoolean(Messages.QualcommIDEWorkbenchWindowAdvisor_EXIT_PROMPT_ON_CLOSE_LAST_WINDOW, true);
	        
	        final Shell parent = getWindowConfigurer().getWindow().getShell();
	       	        
	    	// Show an exit dialog unless the user has specifically disabled them
	        if(exitPromptOnCloseLastWindow)
	        {
		        // Opens a modal OK/Cancel dialog with an unchecked toggle and no preference store,
		        // so the toggle's value is written manually below.
		        final MessageDialogWithToggle mdwt =
		        	MessageDialogWithToggle.openOkCancelConfirm(parent,
		        			Messages.QualcommIDEWorkbenchWindowAdvisor_REALLY_EXIT,
		        			Messages.QualcommIDEWorkbenchWindowAdvisor_EXIT_HEXAGON,
		        			Messages.QualcommIDEWorkbenchWindowAdvisor_ALWAYS_EXIT_WITHOT_PROMPT,
		        			false,
		        			null,
		        			null);
	        	// Don't exit if the user hits cancel
	        	if(mdwt.getReturnCode() != IDialogConstants.OK_ID)
	        	{
	        		// Any result other than OK, including dismissing the dialog, keeps the window
	        		// open; the toggle is saved only when OK was pressed with it checked.
	        		return false;
	        	}
	        	else if(mdwt.getToggleState())
	        	{
	        		// Save the preference to not ask again on exit
	        		pref.putBoolean(Messages.QualcommIDEWorkbenchWindowAdvisor_EXIT_PROMPT_ON_CLOSE_LAST_WINDOW , false);
	        	}
	        } 
		}
	     // Returning true lets the window close, either because other windows remain or because
	     // the exit was confirmed.
	     return true;
	}


}
