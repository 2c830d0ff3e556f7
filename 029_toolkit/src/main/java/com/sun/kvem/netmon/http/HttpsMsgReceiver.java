package com.sun.kvem.netmon.http;

import com.sun.jme.toolkit.netmon.channel.HttpsNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

/**
 * Network monitor events of the device's HTTPS connections. Each stream carries one direction of a
 * connection: NetmonChannel.CLIENT2SERVER or SERVER2CLIENT; the streams of one connection share
 * its group id.
 */
public final class HttpsMsgReceiver {

    private HttpsMsgReceiver() {
    }

    /** Opens a stream of the connection to url and returns its message descriptor. */
    public static int newStream(String url, int direction, long groupId) {
        // One channel per stream; each direction of a connection has its own descriptor, tied by
        // groupId.
        HttpsNetmonChannel channel = new HttpsNetmonChannel(url, groupId);
        channel.setDirection(direction);
        return NetmonChannelProxy.open(channel);
    }

    public static void updateMsgOneByte(int md, int b) {
        // The cast keeps the low 8 bits, e.g. 255 becomes (byte) -1, the same byte.
        updateMsgBuff(md, new byte[] {(byte) b}, 0, 1);
    }

    public static void updateMsgBuff(int md, byte[] b, int off, int len) {
        // Any direction: the stream's only channel takes the bytes.
        NetmonChannelProxy.write(md, b, off, len);
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }
}
