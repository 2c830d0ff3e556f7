package com.sun.kvem.netmon.comm;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.CommNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

/**
 * Network monitor events of the device's serial (comm:) connections: what the device writes goes
 * client to server, what it reads server to client. The port settings come from the URL.
 */
public final class CommMsgReceiver {

    private CommMsgReceiver() {
    }

    /** A connection to url (e.g. comm:COM1;baudrate=9600) opened in the Connector mode. */
    public static int connect(String url, int mode, long groupId) {
        // One channel per direction: device writes go client to server, reads server to client.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(new CommNetmonChannel(url, groupId),
                new CommNetmonChannel(url, groupId)));
    }

    /**
     * What the device reads counts as server to client.
     */
    public static void read(int md, byte[] b, int off, int len) {
        NetmonChannelProxy.write(md, NetmonChannel.SERVER2CLIENT, b, off, len);
    }

    public static void write(int md, byte[] b, int off, int len) {
        NetmonChannelProxy.write(md, NetmonChannel.CLIENT2SERVER, b, off, len);
    }

    public static void setBaudRate(int md, int baudRate) {
        // The baud rate goes to both directions, since it belongs to the whole port.
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            ((CommNetmonChannel) channel).setBaudRate(baudRate);
        }
    }

    public static void disconnect(int md) {
        NetmonChannelProxy.close(md);
    }
}
