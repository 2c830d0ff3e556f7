package com.sun.kvem.netmon.datagram;

import com.sun.jme.toolkit.netmon.channel.DatagramNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

/**
 * Network monitor events of the device's datagram connections: each datagram sent goes client to
 * server, each one received server to client, one snapshot a datagram.
 */
public final class DatagramMsgReceiver {

    private DatagramMsgReceiver() {
    }

    /** A datagram connection to url opened in the Connector mode; returns its message descriptor. */
    public static int open(String url, int mode, long groupId) {
        DatagramNetmonChannel toServer = new DatagramNetmonChannel(url, groupId);
        DatagramNetmonChannel toClient = new DatagramNetmonChannel(url, groupId);
        // Both directions carry the Connector mode.
        toServer.setMode(mode);
        toClient.setMode(mode);
        // Two channels under one descriptor, the first client to server.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(toServer, toClient));
    }

    public static void received(int md, byte[] b, int off, int len) {
        // A received datagram is recorded here, not in receive.
        NetmonChannelProxy.write(md, NetmonChannel.SERVER2CLIENT, b, off, len);
    }

    public static void send(int md, byte[] b, int off, int len) {
        NetmonChannelProxy.write(md, NetmonChannel.CLIENT2SERVER, b, off, len);
    }

    /** The device waits for a datagram; the datagram itself is recorded when it is received. */
    public static void receive(int md) {
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }
}
