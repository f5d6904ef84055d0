/*
 * Collects macro definitions and include directories from compiler diagnostic output and hands
 * them to a scanner info collector when shut down. processLine sorts each trimmed line into the
 * symbol list or, between an include search header and the end marker, into the include list,
 * dropping duplicates. shutdown wraps both lists in a map keyed by info type.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ToolsetSIParser implements IScannerInfoConsoleParser {

  private IProject fProject = null;
  protected IScannerInfoCollector fScannerCollector = null;

  /**
   * True while lines lie inside an include search list; the header and end marker lines set and
   * clear it.
   */
  private boolean parseIncludes = false;
  
  protected List<String> symbolsList = new ArrayList<String>();
  protected List<String> includesList = new ArrayList<String>();

  public void startup (IProject project, IPath workingDirectory, IScannerInfoCollector collector, 
		  IMarkerGenerator markerGenerator)
  {
	  fProject = project;
	  fScannerCollector = collector;
  }

  public boolean processLine (String line)
  {
	char OPEN_PAREN = '(';
	char CLOSE_PAREN = ')';
	
	line = line.trim();
	if (0 >= line.length())
    {
			// ignore empty lines
			return false;
    }
    
	if (line.startsWith("#define"))
    {
    	// Splits into at most three tokens, so the value keeps its inner spaces: "#define X 1 + 2"
    	// gives "X" and "1 + 2", stored as "X=1 + 2".
    	String[] defineSplit = line.split("\\s+",3);
    	if(defineSplit.length <= 1)
    	{
				// Something is wrong with define. Just skip
				return false;
    	}
			if(defineSplit[0].toLowerCase().equals("#define"))
			{
				// For "#define F(a, b) ((a)+(b))" the whitespace split breaks the argument list,
				// so the name is rebuilt up to the first ')' in the line as "F(a, b)" and the
				// value becomes "((a)+(b))".
				if(0 <= defineSplit[1].indexOf(OPEN_PAREN))
				{
					// macros with arguments require special parsing
					int closeParenIndex = line.indexOf(CLOSE_PAREN);
					if(0 < closeParenIndex)
					{
						defineSplit[1]=line.substring(line.indexOf(defineSplit[1]), closeParenIndex+1);
						if(defineSplit.length > 2)
							defineSplit[2]=line.substring(closeParenIndex+1).trim();
					}
					else
					{
						// just some precaution. 
						MakeCorePlugin.log(new Exception(ScannerParserMessages.ToolsetSIParser_Unmatched_Brackets_Error + line + "]"));
					}
				}
				// A define without a value, such as "#define X", is stored as "X=".
				String symbol = defineSplit[1] + "=";
				if (defineSplit.length > 2)
				{
					symbol += defineSplit[2];
				}
				if(!symbolsList.contains(symbol))
					symbolsList.add(symbol);
			}
    }
    else if (line.startsWith("#include") && line.endsWith("search starts here:"))
    {
    	parseIncludes = true;
    }
    else if (line.startsWith("End of search list.")) //$NON-NLS-1$
    {
    	parseIncludes = false;
    }
    else if (parseIncludes)
    {
    	if (!includesList.contains(line))
        includesList.add(line);
    }
    // Always returns false, whichever branch ran.
    return false;
  }

  public void shutdown ()
  {
    // from the symbols and include path lists, the scanner info is constructed and sent for custom discovery
    Map<ScannerInfoTypes, List<String>> scannerInfo = new HashMap<ScannerInfoTypes, List<String>>();
    scannerInfo.put(ScannerInfoTypes.INCLUDE_PATHS, includesList);
    scannerInfo.put(ScannerInfoTypes.SYMBOL_DEFINITIONS, symbolsList);
    
    // Without a collector, the gathered lists are not passed on.
    if(fScannerCollector != null)
      fScannerCollector.contributeToScannerConfig(fProject, scannerInfo);
  }
}
