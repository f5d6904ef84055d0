/*
 * Copies process output to a console stream while splitting it into trimmed lines for every
 * registered console parser. Each stream from newOutputStream or newErrorStream buffers text until
 * a newline, hands each complete non-blank line to SIParserProcess, then forwards the raw bytes
 * unchanged. Closing such a stream parses any remaining text and shuts every parser down, so each
 * close triggers a shutdown.
 */
package com.qualcomm.ide.ui.toolset.internal.scannerparser;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.cdt.core.IConsoleParser;

public class ToolsetOutputSniffer {
  private IConsoleParser[] parsers;
  private OutputStream output;
  private OutputStream error;

  /**
   * Wraps one target stream; currentLine keeps the text after the last newline between writes.
   */
  class Ostream extends OutputStream {
    private StringBuffer currentLine;
    private OutputStream stream;

    Ostream(OutputStream ostream) {
      stream = ostream;
      currentLine = new StringBuffer();
    }

    public void write(int b) throws IOException {
      currentLine.append((char) b);
      callSIProcess(false);			
      stream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      // Bytes are decoded with the platform charset.
      currentLine.append(new String(b, off, len));
      callSIProcess(false);
      stream.write(b, off, len);
    }

    public void close() throws IOException {
      callSIProcess(true);
      ToolsetOutputSniffer.this.closeConsoleOutputStream();
    }

    private void callSIProcess(boolean flush) {
        // the current line that we are going to process
        String buffer = currentLine.toString();
        int lineEnd, off = 0;
        boolean cont = true;
        
        // process all available lines in the "currentLine"
        while (cont) {
          // Lines are cut at each newline: for "a\nb\nc" the loop passes "a" and "b" to the
          // parsers and keeps "c" for the next write or for close.
          lineEnd = buffer.indexOf('\n');
          
          if (lineEnd != -1) {
            String line = buffer.substring(off, lineEnd);
            line = line.trim();
            // if it has something to process
            if (line.length() > 0) {
              SIParserProcess(line);
            }
          }
          else {
            // no complete line left; keep the rest for later
            cont = false;
          }
          buffer = buffer.substring(lineEnd + 1);

          // is there still anything to process?
          if (buffer.trim().length() <= 0) {
            cont = false;
          }
        }
        
        // The buffer is reset and then refilled with only the unfinished tail.
        currentLine.setLength(0);
        
        // process last part
        if (flush) {
          // On close, a final line without a newline is still parsed.
          if (buffer.length() > 0) {
            SIParserProcess(buffer);
          }
        }
        else {
          currentLine.append(buffer);
        }
    }
  }

  public ToolsetOutputSniffer(IConsoleParser parser, OutputStream out, OutputStream err) {
    parsers = new IConsoleParser[] { parser };
    output = out;
    error = err;
  }

  public synchronized void closeConsoleOutputStream() throws IOException {
    for (int i = 0; i < parsers.length; i++) {
      parsers[i].shutdown();
    }
  }

  public synchronized void SIParserProcess (String buffer) {
    for (int i = 0; i < parsers.length; i++) {
      parsers[i].processLine(buffer);
    }
  }


  public OutputStream newOutputStream() {
    return new Ostream(output);
  }

  public OutputStream newErrorStream() {
    return new Ostream(error);
  }
}
