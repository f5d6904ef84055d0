package com.qualcomm.ide.commands.launchbrowser;

import com.qualcomm.ide.ui.intro.GetSDKPath;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Opens the Hexagon SDK documentation, or a given URL, in a browser.
 */
public class LaunchBrowserHandler extends AbstractHandler
{
	/**
	 * Optional URL to open; defaults to the docs folder of the SDK path.
	 */
	private static final String PARAM_URL = "url";  //$NON-NLS-1$
	
	/**
	 * Optional id of the browser
	 */ 
	private static final String PARAM_BROWSER_ID = "browserId"; //$NON-NLS-1$
	/**
	 * Optional name of the browser, which also shows up as the tab's name.
	 */ 
	private static final String PARAM_NAME = "name"; //$NON-NLS-1$
	/**
	 * Optional tooltip of the browser. Hovering over the browser tab shows additional help.
	 */ 
	private static final String PARAM_TOOLTIP = "tooltip"; //$NON-NLS-1$
	
	/**
	 * Optional path appended to the URL instead of "index.html"
	 */ 
	private static final String PARAM_RELATIVE_PATH = "relativepath"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String urlString = event.getParameter(PARAM_URL);
		
		String relativePath = event.getParameter(PARAM_RELATIVE_PATH);
		
		if(urlString == null || urlString == "" || urlString.isEmpty()){
			GetSDKPath getSDKPath = new GetSDKPath();
			String sdkPath = getSDKPath.getSDKPath();
			if(sdkPath == null || sdkPath.equals("") || sdkPath.isEmpty())
			{
				// SDK path is not set yet; tell the user where to set it.
		        final Display display = Display.getDefault();
		        
				// The error dialog is queued for the UI thread, and the handler returns
				// immediately without opening a browser.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
				        MessageDialog md = new MessageDialog(
				        		null, "SDK Preference not set", null, "SDK Path is not set. Please set the path from Window->Preferences->Hexagon",
				        		MessageDialog.ERROR, new String[]{"OK"}, 0
				        		); // MessageDialog
				                	        	
				        md.open();
					}
				}); // display
				return null;
			}
			else{
				urlString = "file:///" + sdkPath + "/docs/";
			}
			
				
		}
		// The relative path is appended with no separator added, so a url parameter must already
		// end with "/".
		if(relativePath == null || relativePath == "" || relativePath.isEmpty()){
			urlString += "index.html"; 
		}else
			urlString += relativePath;

		
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e1) {
			throw new ExecutionException("Malformed URL:"+ urlString, e1); //$NON-NLS-1$
		}
		
		String browserID = event.getParameter(PARAM_BROWSER_ID);
		// An empty id is passed on to createBrowser when no browser id is given.
		if(browserID == null || browserID == "" || browserID.isEmpty()){
			browserID = ""; //$NON-NLS-1$
		}
		
		String browserName = event.getParameter(PARAM_NAME);
		if(browserName == null || browserName == "" || browserName.isEmpty()){
			browserName = "About Hexagon IDE"; //$NON-NLS-1$
		}
		
		String browserToolTip = event.getParameter(PARAM_TOOLTIP);
		if(browserToolTip == null || browserToolTip == "" || browserToolTip.isEmpty()){
			browserToolTip = "This browser is opn to assist in Hexagon SDK help"; //$NON-NLS-1$
		}
		
		IWebBrowser externalBrowser;
		try {
			externalBrowser = PlatformUI.getWorkbench().
					getBrowserSupport().
					getExternalBrowser();
	
			// The external browser is tried first. The id, name and tooltip are used only when
			// getExternalBrowser returns null and an internal browser is created instead.
			if(externalBrowser != null){
				externalBrowser.openURL(url);
			}else
			{
				PlatformUI.getWorkbench().
				getBrowserSupport().
				createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR, browserID, browserName, browserToolTip).
				openURL(url);
			}
		} catch (PartInitException e) {
			throw new ExecutionException("Part Init Execption:" + urlString, e); //$NON-NLS-1$
		}
		return null;	
	}

}
