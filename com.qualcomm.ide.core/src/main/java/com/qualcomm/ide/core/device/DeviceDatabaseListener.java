/*
 * Receives database-wide messages: an error text, or an empty string once errors clear.
 */
package com.qualcomm.ide.core.device;

public interface DeviceDatabaseListener {
 public void handleEvent(String errMsg);
}
