/*
 * Loads the plugin's status and device-type icons from its icons folder into shared SWT images
 * once, when the class is first used.
 */
package com.qualcomm.ide.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.cdt.utils.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class IDEUIImages  {
    /**
     * These initializers run at class load and call IDEUIPlugin.getDefault(), so this class must
     * not be touched before the plugin has started.
     */
    public static final Image DESC_CONNECTED = createImage("connected.png");
    public static final Image DESC_DISCONNECTED = createImage("disconnected.png");
    public static final Image DESC_UNKNOWN = createImage("unknown.png");
    public static final Image DESC_SIMULATOR = createImage("simulator.png");
    public static final Image DESC_HARDWARE = createImage("hardware.png");
    public static final Image DESC_DEVICE_LIST = createImage("devicelist.png");

    private static Image createImage(String name) {
        Image img = null;
        try {
            img = ImageDescriptor.createFromURL(new URL(Platform.getBundle(IDEUIPlugin.getDefault().getBundle().getSymbolicName()).getEntry("/icons/"), name)).createImage();
        } catch (MalformedURLException e) {
            IDEUIPlugin.log(e);
        }
        // Null when the URL cannot be formed; the failure is only logged.
        return img;
    }
}
