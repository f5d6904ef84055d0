package com.qualcomm.ide.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.cdt.utils.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class IDEUIImages  {
    public static final Image DESC_CONNECTED = Image("connected.png");
    public static final Image DESC_DISCONNECTED = Image("disconnected.png");
    public static final Image DESC_UNKNOWN = Image("unknown.png");
    public static final Image DESC_SIMULATOR = Image("simulator.png");
    public static final Image DESC_HARDWARE = Image("hardware.png");
    public static final Image DESC_DEVICE_LIST = Image("devicelist.png");

    private static Image Image(String name) {
        Image img = null;
        try {
            img = ImageDescriptor.createFromURL(new URL(Platform.getBundle(IDEUIPlugin.getDefault().getBundle().getSymbolicName()).getEntry("/icons/"), name)).createImage();
        } catch (MalformedURLException e) {
            IDEUIPlugin.log(e);
        }
        return img;
    }
}
