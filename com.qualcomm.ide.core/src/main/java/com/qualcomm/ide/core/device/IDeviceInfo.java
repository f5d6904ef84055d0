package com.qualcomm.ide.core.device;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 *         Implementation of this interface provides contribution for specific information related
 *         to the device this interface extends.
 */
public interface IDeviceInfo {

    /** Default name of the file containing identification information of the device */
    public final static String SIGFILE_NAME = "testsig";

    /**
     * Method allowing the user to read the XML information from the launch device.
     * @param deviceElement The element corresponding to the device to read.
     */
    void read(Element deviceElement);

    /**
     * Method allowing the user to save the device information to an XML file.
     * @param document The document used to create the element to save.
     * @param parentElement The element to which this one should be added to. It should start from
     *            the root of the document.
     */
    void save(Document document, Element parentElement);

    /**
     * Method returning whether this instance corresponds to a valid binding.
     * @return true if valid, otherwise false.
     */
    boolean isValid();

    /**
     * Clean all the resources used by this device info.
     */
    void delete();
}
