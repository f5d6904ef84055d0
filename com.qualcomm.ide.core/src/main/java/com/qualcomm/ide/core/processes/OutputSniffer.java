/*
 * Wraps the console streams so each complete line written to them also goes to a
 * STDOUTErrorParser, while the bytes pass through unchanged; isError reports whether any line so
 * far counted as an error.
 */
package com.qualcomm.ide.core.processes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything written to its streams on to the console streams and hands each complete
 * line to the error parser.
 */
public class OutputSniffer {

    private final STDOUTErrorParser parser;

    private final OutputStream output;

    private final OutputStream error;

    class Ostream extends OutputStream {
        private final StringBuilder currentLine = new StringBuilder();

        private final OutputStream stream;

        Ostream(OutputStream stream) {
            this.stream = stream;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are buffered until a newline. Each complete line goes to the parser without
            // its "\n", and the remainder waits: writing "ab\ncd" hands over "ab" now and keeps
            // "cd".
            currentLine.append(new String(b, off, len));
            int lineEnd;
            while ((lineEnd = currentLine.indexOf("\n")) != -1) {
                processLine(currentLine.substring(0, lineEnd));
                currentLine.delete(0, lineEnd + 1);
            }
            stream.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // Hands over the last unterminated line, such as "cd" above; the wrapped stream is
            // flushed but left open.
            if (currentLine.length() > 0) {
                processLine(currentLine.toString());
                currentLine.setLength(0);
            }
            stream.flush();
        }
    }

    public OutputSniffer(STDOUTErrorParser parser, OutputStream out, OutputStream err) {
        this.parser = parser;
        this.output = out;
        this.error = err;
    }

    /**
     * Synchronized because the output and error wrappers share one parser; lines that are empty or
     * only whitespace are dropped.
     */
    private synchronized void processLine(String line) {
        if (line.trim().length() > 0) {
            parser.processLine(line);
        }
    }

    public OutputStream newOutputStream() {
        return new Ostream(output);
    }

    public OutputStream newErrorStream() {
        return new Ostream(error);
    }

    public boolean isError() {
        return parser.isError();
    }
}
