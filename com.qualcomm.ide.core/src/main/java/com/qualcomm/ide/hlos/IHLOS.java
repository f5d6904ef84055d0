package com.qualcomm.ide.hlos;

import com.qualcomm.ide.core.device.IDeviceInfo;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.debug.processes.HexagonProcessList;

import java.util.HashMap;
import java.util.List;

/**
 * General Interface to HLOS
 */
public interface IHLOS {
	
	/**
	 * HLOSCorePlugin registers each HLOS under this name in HLOSFactory.
	 */
	public String getName();
	public String getVersion();
	public String toString();
	
	/**
	 * execute a command in as the Root User
	 * 
	 * @param command
	 * @throws CoreException
	 */
	public void runAsRoot(String command) throws CoreException;
	
	/**
	 * A List of Supported Targets
	 */
	public String[] getSupportedTargets();
	
	/**
	 * Creates a directory within target device
	 * 
	 * @param deviceName
	 * @param dirName
	 */
	public void mkdir(String deviceName, String dirName) throws CoreException;
	
	/**
	 * Copy sourceFile to the targetLocation
	 */
	public boolean copyFiles(String[] srcFileFullPath, String targetLocation, String id) throws CoreException;
	
	/** 
	 * Push executable to to a file system that allows execution
	 */
	public boolean pushExecutable(String[] srcFileFullPath, String targetLocation, String id) throws CoreException;
	
	/**
	 * Pulls the binary file from the device to the host system.
	 * 
	 * @param fileLocation
	 * @param destination
	 * @param deviceId
	 * @throws CoreException 
	 */
	public boolean pullFile(String fileLocation, String destination, String deviceId) throws CoreException;
	
	
	/**
	 * Restart the target using the current HLOS
	 * 
	 * @param deviceID
	 * @return true if success
	 * @throws CoreException 
	 */
	public boolean restartTarget(String deviceID) throws CoreException;

	/**
	 * Get list of processes running on the HLOS on Target Device
	 * 
	 * @param deviceID
	 * @throws CoreException 
	 */
	public List<HexagonProcessList> getDeviceProcesslist(String deviceID) throws CoreException;
	
	
	/**
	 * Get all connected devices to the Host system
	 */
	public HashMap<String, String> getConnectedDevices() throws CoreException;
	
	/**
	 * 
	 * @param sdkPath
	 * @param deviceName
	 * @return the device ID
	 * @throws CoreException 
	 */
	public String getDeviceId(String sdkPath, String deviceName) throws CoreException;
	
	/**
	 * 
	 * @param deviceId
	 * @return the device state
	 * @throws CoreException 
	 */
	public int getDeviceState(String deviceId) throws CoreException;
	
	/**
	 * 
	 * @param deviceId
	 * @throws CoreException
	 */
	public IDeviceInfo getDeviceInfo(String deviceId) throws CoreException;
	
	
	/**
	 * 
	 * @param deviceName
	 * @param filePath
	 * @throws CoreException 
	 */
	public boolean fileexist(String deviceName, String filePath) throws CoreException; 
	
	/**
	 * 
	 * @param command
	 * @throws CoreException 
	 */
	public String runCommand(List<String> command) throws CoreException;
	
}
