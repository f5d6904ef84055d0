/*
 * Reads the HEXAGON_SDK_ROOT property from IDECorePlugin and returns its value as a portable path
 * string with no trailing separator. It returns null when the property is missing or the lookup
 * throws, and in that case the exception is logged.
 */
package com.qualcomm.ide.ui.intro;

import com.qualcomm.ide.QualcommIDE;
import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.properties.IProjectProperty;

import org.eclipse.core.runtime.Path;

/**
 * This Class get the SDK Preference set in Window->Preferences->Hexagon by the user.
 * 
 */
public class GetSDKPath {
	
	// Method return the sdk path
	public String getSDKPath()
	{
		String sdkPath = null;
        try
        {
          IProjectProperty sdkPathObject = IDECorePlugin.getProperty("HEXAGON_SDK_ROOT");
          if (sdkPathObject != null)
        	  sdkPath = sdkPathObject.getValue().toString();
        }
        catch (CoreException e)
        {
          QualcommIDE.log(Messages.HexagonIntro_EXCEPTION_THROWN, e);
        }
        if (sdkPath != null)
        {
          Path aPath = new Path(sdkPath);
          // For example, "/opt/hexagon/" becomes "/opt/hexagon", so callers can append "/docs/..."
          // without doubling the slash.
          sdkPath = aPath.removeTrailingSeparator().toPortableString();
        }
        return sdkPath;
	}

}
