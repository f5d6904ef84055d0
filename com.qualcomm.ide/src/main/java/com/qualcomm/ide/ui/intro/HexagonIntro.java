/*
 * Builds the Eclipse welcome page as a scrollable canvas of fixed-position panels: a welcome
 * banner, then two columns, with the Hexagon IDE and SDK on the left and Eclipse CDT and the
 * Eclipse IDE on the right. The two Hexagon panels look up the SDK root through GetSDKPath on each
 * click. They open an HTML page under that root in a workbench browser and then close the intro,
 * or they show an error dialog when no root is set. The two Eclipse panels open the workbench help
 * system instead. All visible text and font names come from Messages, and the title image, loaded
 * lazily, is released in dispose.
 */
package com.qualcomm.ide.ui.intro;

import static com.qualcomm.ide.ui.intro.Messages.*;

import com.qualcomm.ide.QualcommIDE;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.part.IntroPart;

public class HexagonIntro extends IntroPart {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#standbyStateChanged(boolean)
	 */
	public void standbyStateChanged(boolean standby) {
	}
	/**
	 * Kept from createPartControl so setFocus can hand focus to it; it stays null until the
	 * controls are built.
	 */
	private Composite composite;
	@Override
	public void createPartControl(Composite parent) {
	
        composite = parent;

		// This is a static switch, so it enables the help button for every wizard dialog created
		// afterwards, not only those opened from this page.
		WizardDialog.setDialogHelpAvailable(true);
		// The context id is the plug-in prefix joined to a localized value, so F1 on the page
		// resolves to whatever context that message names.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.qualcomm.ide." + HexagonIntro_NEW_PROJECT_WIZARD_CONTEXT);
		
        ScrolledComposite scImage = new ScrolledComposite(parent, SWT.V_SCROLL
        	    | SWT.H_SCROLL);
        scImage.setBackground(getColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));

        // Content is attached only after every panel exists, so the minimum size computed at the
        // end covers all of them.
        scImage.setContent(null);
        scImage.setExpandHorizontal(true);
        scImage.setExpandVertical(true);
        scImage.setAlwaysShowScrollBars(false);
        Composite compositeScrollImage = new Composite(scImage, SWT.NONE);
        compositeScrollImage.setBackground(getColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
        // INHERIT_FORCE makes every descendant label, link and composite paint with this
        // background instead of its own default.
        compositeScrollImage.setBackgroundMode(SWT.INHERIT_FORCE);
        
        // Create welcome label and put it in the welcome composite
        Composite composite_welcome = new Composite(compositeScrollImage, SWT.NONE);
        // Panels use absolute pixel bounds and no layout manager, so moving or resizing one means
        // adjusting the literal coordinates of its neighbours too.
        composite_welcome.setBounds(20, 10, 297, 168);
        Label labelForImage = new Label(composite_welcome, SWT.NONE);
		labelForImage.setBounds(10, 57, 244, 64);
		// Icons are read from the plug-in class path through the class loader; a missing icon
		// gives a null stream, which the Image constructor rejects with an exception.
		labelForImage.setImage(new Image(null,getClass().getClassLoader().getResourceAsStream("icons/about.png")));
        labelForImage.setToolTipText(HexagonIntro_HEXAGON_IDE_BY_QUALCOMM);
		
		// Create label "Welcome to Hexagon IDE"
		Label lblWelcomeToHexagon = new Label(composite_welcome, SWT.NONE);
		lblWelcomeToHexagon.setBounds(90, 115, 207, 31);
		// The font family name comes from Messages, so a translation can change the face along
		// with the text.
		lblWelcomeToHexagon.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_SEGOE_UI, 13, SWT.BOLD | SWT.ITALIC)));
		lblWelcomeToHexagon.setForeground(getColor(SWT.COLOR_LIST_BACKGROUND));
		lblWelcomeToHexagon.setText(HexagonIntro_WELCOME_TO_HEXAGON_IDE);
		
		// Create composite for Hexagon IDE information
		Composite composite_hexagon_ide = new Composite(compositeScrollImage, SWT.NONE);
		// The left column starts at x 20 and the right column at 572; with 538-pixel panels this
		// leaves a 14-pixel gap (20 + 538 = 558).
		composite_hexagon_ide.setBounds(20, 205, 538, 190);
		
		// Display image on the left corner of the screen
		Label hexagonIDELabelImage = new Label(composite_hexagon_ide, SWT.NONE);
		hexagonIDELabelImage.setBounds(28, 10, 64, 64);
		hexagonIDELabelImage.setImage(new Image(null,getClass().getClassLoader().getResourceAsStream("icons/ide.png")));
		hexagonIDELabelImage.setToolTipText(HexagonIntro_LEARN_ABOUT_HEXAGON_IDE);
			
		// Display "Hexagon IDE" label on the "Hexagon IDE" composite
		Link hexagonIDETitle = new Link(composite_hexagon_ide, SWT.NONE);
		hexagonIDETitle.setText(HexagonIntro_HEXAGON_IDE);
		hexagonIDETitle.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.BOLD | SWT.ITALIC)));
		hexagonIDETitle.setBounds(112, 0, 416, 30);
		
		// Display Hexagon IDE information on the "Hexagon IDE" composite
		Link aboutHexagonIDE = new Link(composite_hexagon_ide, SWT.NONE);
		aboutHexagonIDE.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.ITALIC)));
		
		// Set the text from the string file for Hexagon IDE
		String message = HexagonIntro_ABOUT_HEXAGON_IDE + HexagonIntro_ABOUT_HEXAGON_IDE_POINT1 + HexagonIntro_ABOUT_HEXAGON_IDE_POINT2 + HexagonIntro_ABOUT_HEXAGON_IDE_POINT3 + HexagonIntro_ABOUT_HEXAGON_IDE_HREF;
		// Link renders any anchor tags in the joined strings as clickable text; a click on any of
		// them reaches the listener below, which does not check which anchor was hit.
		aboutHexagonIDE.setText(message);
		aboutHexagonIDE.setBounds(112, 10, 416, 160);
		
		aboutHexagonIDE.addSelectionListener(new SelectionAdapter() {
			// The SDK root is fetched on every click rather than once, so a preference changed
			// after the page opened is picked up.
			public void widgetSelected(SelectionEvent e) {
				// Get the path of the SDK
				GetSDKPath getSDKPath = new GetSDKPath();
				String sdkPathNew = getSDKPath.getSDKPath();
				// Only a non-null, non-empty root opens the documentation; otherwise the user gets
				// the preference-not-set error dialog.
				if (sdkPathNew != null && sdkPathNew != "" && !sdkPathNew.isEmpty()) {
					// open documentation
					try {
						IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
						.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR, null, HexagonIntro_HEXAGON_IDE,
								HexagonIntro_READ_ABOUT_HEXAGON_IDE);
						URL url = new URL("file://" + sdkPathNew + "/docs/" + "Environments_Hexagon IDE.html");
						browser.openURL(url);
						// The intro closes only after the browser accepted the URL; if either call
						// throws, the exception is logged and the welcome page stays open.
						PlatformUI.getWorkbench().getIntroManager()
						.closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
					} catch (PartInitException e1) {
						QualcommIDE.log(HexagonIntro_EXCEPTION_THROWN, e1);
					} catch (MalformedURLException e2) {
						QualcommIDE.log(HexagonIntro_EXCEPTION_THROWN, e2);
					}
				}
				else {
					// A modal error box with a single OK button, which is also the default (index
					// 0), parented to the shell of the intro's composite.
					MessageDialog md = new MessageDialog(parent.getShell(), HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET, null,
							HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET_MESSAGE, MessageDialog.ERROR, new String[]{"OK"}, 0);
					md.open();
				}
			}
		});
		
		// Create composite for Hexagon SDK information
		Composite composite_hexagon_sdk = new Composite(compositeScrollImage, SWT.NONE);
		// The SDK panel is placed from the IDE panel's bounds: 205 + 190 + 50 puts it at y 445,
		// fifty pixels below.
		Rectangle composite_hexagon_ide_rect = composite_hexagon_ide.getBounds();
		composite_hexagon_sdk.setBounds(20, composite_hexagon_ide_rect.y+composite_hexagon_ide_rect.height + 50, 538, 157);
		
		// Display image on the left corner of the screen for sdk
		Label hexagonSDKLabelImage = new Label(composite_hexagon_sdk, SWT.NONE);
		hexagonSDKLabelImage.setBounds(28, 10, 64, 64);
		hexagonSDKLabelImage.setImage(new Image(null,getClass().getClassLoader().getResourceAsStream("icons/ide.png")));
		hexagonSDKLabelImage.setToolTipText(HexagonIntro_LEARN_ABOUT_HEXAGON_SDK);
		
		// Display Hexagon SDK label on the "Hexagon SDK" composite
		Link hexagonSDKTitle = new Link(composite_hexagon_sdk, SWT.NONE);
		hexagonSDKTitle.setText(HexagonIntro_HEXAGON_SDK);
		hexagonSDKTitle.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.BOLD | SWT.ITALIC)));
		hexagonSDKTitle.setBounds(112, 0, 418, 30);
		
		// Display information about hexagon SDK
		Link aboutHexagonSDK = new Link(composite_hexagon_sdk, SWT.NONE);
		aboutHexagonSDK.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.ITALIC)));
		aboutHexagonSDK.setText(HexagonIntro_ABOUT_HEXAGON_SDK+HexagonIntro_ABOUT_HEXAGON_SDK_HREF);
		aboutHexagonSDK.setBounds(112, 10, 418, 140);
		
		aboutHexagonSDK.addSelectionListener(new SelectionAdapter() {
			// Same flow as the IDE link, but it opens docs/index.html under the SDK root and uses
			// the SDK titles.
			public void widgetSelected(SelectionEvent e) {
				// Get the path of the sdk
				GetSDKPath getSDKPath = new GetSDKPath();
				String sdkPathNew = getSDKPath.getSDKPath();
				if (sdkPathNew != null && sdkPathNew != "" && !sdkPathNew.isEmpty()) {
					// open documentation
					try {
						// Browser creation and URL opening are chained, so a failure in either one
						// skips closing the intro.
						PlatformUI.getWorkbench().getBrowserSupport()
						.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR, null, HexagonIntro_HEXAGON_SDK,
								HexagonIntro_READ_ABOUT_HEXAGON_SDK).openURL(new URL("file://" + sdkPathNew + "/docs/" + "index.html"));
						PlatformUI.getWorkbench().getIntroManager()
						.closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
					} catch (PartInitException e1) {
						QualcommIDE.log(HexagonIntro_EXCEPTION_THROWN, e1);
					} catch (MalformedURLException e2) {
						QualcommIDE.log(HexagonIntro_EXCEPTION_THROWN, e2);
					}
				}
				else {
					MessageDialog md = new MessageDialog(parent.getShell(), HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET, null,
					HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET_MESSAGE, MessageDialog.ERROR, new String[]{"OK"}, 0);
					md.open();
				}
			}
		});

		// Create composite for Eclipse CDT information
		Composite composite_cdt = new Composite(compositeScrollImage, SWT.NONE);
		composite_cdt.setBounds(572, 205, 538, 190);
		
		// Create Eclipse CDT title
		Link cdtTitle = new Link(composite_cdt, SWT.NONE);
		cdtTitle.setText(HexagonIntro_ECLIPSE_CDT);
		cdtTitle.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.BOLD | SWT.ITALIC)));
		cdtTitle.setBounds(112, 0, 416, 30);
		
		Link aboutCDT = new Link(composite_cdt, SWT.NONE);
		String aboutCDTText = HexagonIntro_ABOUT_CDT + HexagonIntro_ABOUT_CDT_MORE + HexagonIntro_ABOUT_CDT_HREF_START;
		aboutCDT.setText(aboutCDTText);
		aboutCDT.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.ITALIC)));
		aboutCDT.setBounds(112, 10, 416, 160);
		aboutCDT.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens a page of the CDT user documentation in the workbench help system; no SDK
				// root is needed.
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/org.eclipse.cdt.doc.user/concepts/cdt_o_home.htm");
			}
		});
		
		// Display Image
		Label cdtLabelImage = new Label(composite_cdt, SWT.NONE);
		cdtLabelImage.setBounds(10, 10, 64, 64);
		cdtLabelImage.setImage(new Image(null,getClass().getClassLoader().getResourceAsStream("icons/ide.png")));
		cdtLabelImage.setToolTipText(HexagonIntro_LEARN_ABOUT_CDT);
		
		// Create composite for Eclipse IDE information
		Composite composite_eclipse_ide = new Composite(compositeScrollImage, SWT.NONE);
		Rectangle composite_cdt_rect = composite_cdt.getBounds();
		// Same spacing rule as the SDK panel, so this panel also starts at y 445 and the two lower
		// panels line up.
		composite_eclipse_ide.setBounds(572, composite_cdt_rect.y + composite_cdt_rect.height + 50, 538, 150);
		
		// Display image on the left corner of the screen
		Label eclipseIDELabelImage = new Label(composite_eclipse_ide, SWT.NONE);
		eclipseIDELabelImage.setBounds(10, 10, 64, 64);
		eclipseIDELabelImage.setImage(new Image(null,getClass().getClassLoader().getResourceAsStream("icons/ide.png")));
		eclipseIDELabelImage.setToolTipText(HexagonIntro_LEARN_ABOUT_ECLIPSE_IDE);
				
		// Display Eclipse IDE title
		Link eclipseIDETitle = new Link(composite_eclipse_ide, SWT.NONE);
		eclipseIDETitle.setText(HexagonIntro_ECLIPSE_IDE);
		eclipseIDETitle.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.BOLD | SWT.ITALIC)));
		eclipseIDETitle.setBounds(113, 0, 415, 30);
		
		// Display description
		Link aboutEclipseIDE = new Link(composite_eclipse_ide, SWT.NONE);
		String aboutEclipseIDEString = HexagonIntro_ABOUT_ECLIPSE_IDE + HexagonIntro_ABOUT_ECLIPSE_IDE_HREF_START;
		aboutEclipseIDE.setText(aboutEclipseIDEString);
		aboutEclipseIDE.setFont(new Font(Display.getCurrent(), new FontData(HexagonIntro_CALIBRI, 12, SWT.ITALIC)));
		aboutEclipseIDE.setBounds(113, 10, 415, 130);
		aboutEclipseIDE.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the help system's main view without a specific topic.
				PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			}
		});
		
		scImage.setContent(compositeScrollImage);
		// With no layout, the content's size comes from the extent of its children, roughly 1110
		// by 602 pixels here (572 + 538 wide, 445 + 157 tall). Scroll bars appear once the view is
		// smaller than that.
		scImage.setMinSize(compositeScrollImage.computeSize(
          SWT.DEFAULT, SWT.DEFAULT));
	  }
	
	/**
	 * Returns a color owned by the display, which callers must not dispose. Display.getCurrent is
	 * null off the UI thread, so this must run there.
	 */
	public static Color getColor(int systemColor) {
	    Display display = Display.getCurrent();
	    return display.getSystemColor(systemColor);
	  }

	/**
	 * Releases the cached title image; the null check covers a part whose title image was never
	 * requested.
	 */
	public void dispose() {
		if (titleImage != null) {
			titleImage.dispose();
		}
	}

	public void init(IIntroSite site, IMemento memento) throws PartInitException {		
	}

	/**
	 * Registrations are dropped, so no property change is ever reported to these listeners.
	 */
	public void addPropertyListener(IPropertyListener listener) {
		
	}

	public void removePropertyListener(IPropertyListener listener) {
		
	}
	
	public void saveState(IMemento memento) {
	}
	
	/**
	 * Created on the first getTitleImage call and owned by this part until dispose.
	 */
	private Image titleImage;

	/**
	 * Loads the icon once and returns the same instance afterwards, so callers share it and should
	 * leave its disposal to this part.
	 */
	public Image getTitleImage() {
		if (titleImage == null) {
			titleImage = new Image(Display.getCurrent(),
				getClass().getClassLoader().getResourceAsStream("icons/ide.png"));
		}
		return titleImage;
	}
	
	public String getTitle() {
		return HexagonIntro_WELCOME;
	}
	
	/**
	 * Returns null for every adapter type, so adaptation queries on this part always come back
	 * empty.
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * Before createPartControl has run there is nothing to focus, so the call does nothing.
	 */
	public void setFocus() {
		if (composite != null)
		{
			composite.setFocus();
		}
	}
}
