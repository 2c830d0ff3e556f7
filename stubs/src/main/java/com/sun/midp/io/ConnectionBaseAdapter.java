// Stand-in for the device VM's base of GCF stream connections: the members BaseInputStream and BaseOutputStream call.
package com.sun.midp.io;

import java.io.IOException;

public abstract class ConnectionBaseAdapter {

    /** Reads up to len bytes; returns the number read, or -1 at the end of the stream. */
    protected abstract int readBytes(byte[] b, int off, int len) throws IOException;

    /** Writes up to len bytes; returns the number written. */
    protected abstract int writeBytes(byte[] b, int off, int len) throws IOException;

    public int available() throws IOException {
        return 0;
    }

    public boolean markSupported() {
        return false;
    }

    public void mark(int readlimit) {
    }

    public void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    public void flush() throws IOException {
    }

    protected void closeInputStream() throws IOException {
    }

    protected void closeOutputStream() throws IOException {
    }
}
