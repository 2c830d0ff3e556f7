/*
 * Byte sink with three write forms, plus access to the buffered bytes and their count.
 */
package com.sun.jme.toolkit.netmon.channel;

public interface DataBuffer {

    public void write(byte[] b, int off, int len) throws Exception;

    public void write(byte[] b) throws Exception;

    public void write(byte b) throws Exception;

    byte[] getBuffer();

    public int getLength();
}
