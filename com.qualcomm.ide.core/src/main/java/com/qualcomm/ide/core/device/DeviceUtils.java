package com.qualcomm.ide.core.device;

/**
 * 
 *         Utility class giving helper functions
 */
public class DeviceUtils {
}
