// Stand-in for the device runtime's logging library: writes formatted records to a stream.
package com.oracle.util.logging;

import java.io.IOException;
import java.io.OutputStream;

public class StreamHandler extends Handler {
    private final OutputStream out;
    private final SimpleFormatter formatter;

    public StreamHandler(OutputStream out, SimpleFormatter formatter) {
        this.out = out;
        this.formatter = formatter;
    }

    public synchronized void publish(Level level, String message) {
        try {
            out.write(formatter.format(level, message).getBytes());
            out.flush();
        } catch (IOException ignore) {
        }
    }

    /** Flushes; the console stream stays open for the rest of the VM. */
    public synchronized void close() {
        try {
            out.flush();
            if (out != System.out) {
                out.close();
            }
        } catch (IOException ignore) {
        }
    }
}
