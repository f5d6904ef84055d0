package com.qualcomm.ide.hlos.android;

import com.qualcomm.ide.core.device.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the output of an adb command line by line and keeps the result for the parse type it was
 * created with.
 */
public class ADBOutputParser 
{
	public static final int PARSE_TYPE_DEVICE_LIST = 0;
	public static final int PARSE_TYPE_DEVICE_STATE = 1;
	public static final int PARSE_TYPE_DEVICE_ID = 2;
	public static final int PARSE_TYPE_DEVICE_INFO = 3;
	public static final int PARSE_TYPE_FILE_EXISTS = 4;
	public static final int PARSE_TYPE_AMDB_ERROR = 5;
	
	/**
	 * Values returned by getBooleanResult; RESULT_UNKNOWN stays if no line was read.
	 */
	public static final int RESULT_UNKNOWN = -1;
	public static final int RESULT_BOOL_FALSE = 0;
	public static final int RESULT_BOOL_TRUE = 1;
	
	private BufferedReader in;
	private int parseType;
	private boolean parseFlag;
	private boolean parseDeviceList;
	List<String> deviceList = new ArrayList<String>();
	List<String> deviceProductIDList = new ArrayList<String>();
	String deviceID;
	private int deviceState;
	private int result = RESULT_UNKNOWN;
	private String resultString;
	private String outputSoFar;
	
	public ADBOutputParser(InputStream inputStream, int parseType)
	{
		this.parseType = parseType;
		this.in = new BufferedReader(new InputStreamReader(inputStream));
	}
	
	/**
	 * This method prepares for the parse call
	 */
	public void start()
	{
		// Must be called before parseOutput: parseFlag starts false, so without this call nothing
		// is read.
		this.deviceList.clear();
		this.parseFlag = true;
		this.parseDeviceList = false;
	}
	
	/**
	 * This method parses the input stream according to the parse type
	 * @throws IOException 
	 */
	public void parseOutput()
		throws IOException
	{
		String line = null;
		
		// Runs until the end of the stream or until a branch clears parseFlag. Blank lines are
		// skipped before any branch sees them.
		while(this.parseFlag)
		{
			line = this.in.readLine();
			if(line == null)
			{
				this.parseFlag = false;
				continue;
			}
			
			if(line.trim().length() <= 0)
			{
				this.parseFlag = true;
				continue;
			}
			
			switch(this.parseType)
			{
				case PARSE_TYPE_AMDB_ERROR:
				{
					// Collects every line read. resultString stays null unless a line matches, and
					// the check is case-sensitive.
					if(outputSoFar == null)
						outputSoFar = line + "\n";
					else
						outputSoFar += line + "\n";
					
					// Stop at the first line that looks like an error message
					if(line.contains("Unable") || line.contains("Error") || 
					   line.contains("Invalid") || line.contains("failed") ||
					   line.contains("not found"))
					{
						resultString = outputSoFar;
						parseFlag = false;
					}
					else
						continue;
					
					break;
				}
				case PARSE_TYPE_DEVICE_LIST:
				{
					/**
					 * The output of 'adb devices -l' is as follow:
					 * List of devices attached 
					 * 0123456789ABCDEF       device usb:3-2 product:prod_a model:MODEL_A device:dev-a 
					 * abc1234       device usb:4-1 product:prod_b model:MODEL_B device:dev_b 
					 */
					
					if(this.parseDeviceList)
					{
						// Only lines after the header count, because parseDeviceList is set below,
						// after this check. Emulators are skipped before anything is added, which
						// keeps both lists the same length.
						if(line.trim().length() > 0)
						{
							String[] tokens = line.split("\\s+");
							String devicename = tokens[0].trim();
							if(devicename.startsWith("emulator")) continue; 
							this.deviceList.add(devicename);
							String productID = null;
							// Starts at 2 because token 0 is the serial and token 1 is the state.
							for(int i = 2; i < tokens.length; i++)
							{
								if(this.checkIfNotNull(tokens[i]) && tokens[i].startsWith("product:"))
								{
									productID = tokens[i];
									break;
								}
							}
							if(productID != null)
							{
								try
								{
									// "product:prod_a" gives "prod_a". A bare "product:" splits to
									// one element, so the index throws and "" is stored instead.
									this.deviceProductIDList.add(productID.split(":")[1]);
								}
								catch(Exception e)
								{
									this.deviceProductIDList.add("");
								}
							}
							else
								this.deviceProductIDList.add("");
						}
					}
					
					if(line.contains("List of devices attached"))
						this.parseDeviceList = true;
					break;
				}
				
				case PARSE_TYPE_DEVICE_STATE:
				{
					// Reads to the end of the stream, so the last nonblank line decides the state.
					if(line.contains("device")) this.deviceState = Device.CONNECTED;
					else this.deviceState = Device.DISCONNECTED;
					break;
				}
				
				case PARSE_TYPE_DEVICE_ID:
				{
					// Stops at the first serial line; deviceID stays null if none appears.
					if(line.contains("Serial Num : "))
					{
						this.deviceID = line.substring("Serial Num : ".length()).trim();
						this.parseFlag = false;
					}
					break;
				}
				
				case PARSE_TYPE_FILE_EXISTS:
				{
					// Only the first nonblank line decides the result.
					if(line.contains("No such file or directory"))
						this.result = RESULT_BOOL_FALSE;
					else
						this.result = RESULT_BOOL_TRUE;
					this.parseFlag = false;
					break;
				}
			}
		}
	}
	
	/**
	 * Shuts down the parser
	 */
	public void shutdown()
	{
		// The loop in parseOutput checks parseFlag before each read, so it stops after the current
		// line.
		this.parseFlag = false;
		this.parseDeviceList = false;
	}
	
	/**
	 * Always returns a list, even if it is empty
	 */
	public List<String> getDeviceList()
	{
		return this.deviceList;
	}
	
	/**
	 * Gets the parsed device ID
	 */
	public String getDeviceId()
	{
		return this.deviceID;
	}
	
	
	/**
	 * Gets the device state
	 */
	public int getDeviceState()
	{
		return this.deviceState;
	}

	/**
	 * @return The product ID for the device.  This will be in the same spot as deviceList
	 */
	public List<String> getDeviceProductIDList() 
	{
		return this.deviceProductIDList;
	}
	
	public int getBooleanResult()
	{
		return this.result;
	}
	
	public String getErrorStringResult()
	{
		return this.resultString;
	}
	
	private boolean checkIfNotNull(String token)
	{
		// Returns false for null or "".
		if(token == null || token == "" ||
		   token.equals("")) return false;
	
		return true;
	}
}
