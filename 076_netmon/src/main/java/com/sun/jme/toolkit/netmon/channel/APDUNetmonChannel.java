/*
 * Monitors an APDU connection where each write is sent at once as its own snapshot. Each snapshot
 * carries a per-write sequence number in specialId, and its start and end times are reset on every
 * write. Its static data is the url in DataOutputStream UTF form.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class APDUNetmonChannel extends AbstractNetmonChannel {

    public APDUNetmonChannel() {
        initialize();
    }

    public APDUNetmonChannel(String url, long groupid, int bufferSize) {
        super(url, groupid, bufferSize);
        initialize();
    }

    public APDUNetmonChannel(String url, long groupid) {
        super(url, groupid);
        initialize();
    }

    /**
     * Shared by all constructors, including the no-arg one that clone uses; copy then overwrites
     * specialId with the source channel's value.
     */
    private void initialize() {
        setFlushing(false);
        specialId = -1; // invalid Id, must be assigned upon writing any data
    }

    public String getProtocol() {
        return "apdu";
    }

    public Object clone() throws CloneNotSupportedException {
        APDUNetmonChannel copy = new APDUNetmonChannel();
        copy(copy);
        return copy;
    }

    /**
     * The url as a two-byte length followed by modified UTF-8 bytes; an empty array if writing
     * fails.
     */
    public byte[] getStaticData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] ret = null;
        try {
            dos.writeUTF(url);
            dos.close();
            ret = baos.toByteArray();
        } catch (IOException io) {
            // ignore
            ret = new byte[0];
        }
        return ret;
    }

    /**
     * specialId counts writes up from -1, so the first write's snapshot carries 0 and the second
     * carries 1. Both times are set to the moment of this write before the base write flushes it.
     */
    @Override
    public synchronized void write(byte[] b, int offset, int len) throws Exception {
        specialId++;
        startTime = System.currentTimeMillis();
        endTime = startTime;//new written of data increase this value
        super.write(b, offset, len);
    }

    /**
     * Clears active without flushing or stamping endTime, unlike close.
     */
    public void setInactive() {
        active = false;
    }

    @Override
    public void close(boolean both) throws Exception {
        // Reset before the base close, so its final forced snapshots carry -1.
        specialId = -1;
        super.close(both);
    }
}
