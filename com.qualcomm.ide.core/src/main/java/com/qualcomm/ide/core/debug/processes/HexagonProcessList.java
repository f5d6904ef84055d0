/*
 * Holds one process entry as five strings fixed by the constructor, and exposes the processor,
 * command and debug port through getters.
 */
package com.qualcomm.ide.core.debug.processes;

public class HexagonProcessList {
  String pid;
  String arch;
  String processor;
  String command;
  String debugport;
  
  public HexagonProcessList(String _pid, String _arch, String _processor, String _command, String _debugport) {
    pid = _pid;
    arch = _arch;
    processor = _processor;
    command = _command;
    debugport = _debugport;
  }
  
  public String getProcessor() {
    return processor;
  }
  
  public String getCommand() {
    return command;
  }
  
  public String getDebugPort() {
    return debugport;
  }
}
