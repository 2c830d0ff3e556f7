package com.sun.kvem.netmon.ssl;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.SslNetmonChannel;

/**
 * Network monitor events of the device's SSL connections: what the device writes goes client to
 * server, what it reads server to client.
 */
public final class SSLMsgReceiver {

    private SSLMsgReceiver() {
    }

    /** A connection to url opened in the Connector mode; returns its message descriptor. */
    public static int connect(String url, int mode, long groupId) {
        // One channel per direction, with the same url and group, opened under a single
        // descriptor. read and write choose between them with SERVER2CLIENT or CLIENT2SERVER.
        SslNetmonChannel toServer = new SslNetmonChannel(url, groupId);
        SslNetmonChannel toClient = new SslNetmonChannel(url, groupId);
        toServer.setMode(mode);
        toClient.setMode(mode);
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(toServer, toClient));
    }

    public static void read(int md, byte[] b, int off, int len) {
        NetmonChannelProxy.write(md, NetmonChannel.SERVER2CLIENT, b, off, len);
    }

    public static void write(int md, byte[] b, int off, int len) {
        NetmonChannelProxy.write(md, NetmonChannel.CLIENT2SERVER, b, off, len);
    }

    /** A SocketConnection option (DELAY, LINGER, KEEPALIVE, RCVBUF, SNDBUF) set to value. */
    public static void setSocketOption(int md, byte option, int value) {
        // The option is set on both channels. The cast holds only for descriptors that this
        // class's connect returned.
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            ((SslNetmonChannel) channel).setOption(option, value);
        }
    }

    public static void disconnect(int md) {
        NetmonChannelProxy.close(md);
    }
}
