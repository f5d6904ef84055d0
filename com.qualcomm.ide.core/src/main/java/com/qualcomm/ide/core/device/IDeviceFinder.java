package com.qualcomm.ide.core.device;

import com.qualcomm.ide.core.exceptions.CoreException;

import java.util.HashMap;

/**
 *         Extension point. Interface used to list the portable devices.
 */
public interface IDeviceFinder {

    /**
     * Initialize the device finder.
     */
    void Init() throws CoreException;

    /**
     * Returns the currently connected devices.
     */
    HashMap<String, String> getConnectedDevices() throws CoreException;

    /**
     * @param deviceName
     * @return The state of the device.
     */
    int getDeviceState(String deviceName) throws CoreException;

    /**
     * @param deviceName
     * @return The type of the device.
     */
    int getDeviceType(String deviceName) throws CoreException;

    /**
     * @param deviceName
     * @return The id of the device.
     */
    String getDeviceId(String deviceName) throws CoreException;

    /**
     * Returns the IDeviceInfo for the named device, given the hlos value; it may throw
     * CoreException like the other lookups.
     */
    IDeviceInfo getDeviceInfo(String hlos, String deviceName) throws CoreException;

    String getDeviceInfoBundleName();

    /** Return true if the device finder can totally relies on eclipse to find devices. */
    boolean canFindDevices();

    /**
     * Typed as Object, so callers must cast the result to whatever type they expect.
     */
    Object getHLOS();
}
