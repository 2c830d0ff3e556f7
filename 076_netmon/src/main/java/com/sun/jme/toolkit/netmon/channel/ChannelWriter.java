/*
 * Receives each channel snapshot that AbstractNetmonChannel.flush produces.
 */
package com.sun.jme.toolkit.netmon.channel;

public interface ChannelWriter {
    public void write(NetmonChannel nc);
}
