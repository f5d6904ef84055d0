package com.qualcomm.ide.tests;

import com.qualcomm.ide.core.device.IDeviceInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Device information kept by this bundle, as a device finder's bundle keeps its own. */
public class SavedDeviceInfo implements IDeviceInfo {

    /**
     * Stays empty until read copies the element's value attribute.
     */
    String value = "";

    public void read(Element deviceElement) {
        value = deviceElement.getAttribute("value");
    }

    public void save(Document document, Element parentElement) {
        // Always writes "kept" whatever the field holds, so a value read back after a save is
        // "kept".
        parentElement.setAttribute("value", "kept");
    }

    public boolean isValid() {
        return true;
    }

    public void delete() {
    }
}
