package com.sun.jme.toolkit.netmon.jcrmi;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.JCRMINetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

/**
 * Network monitor events of the device's Java Card RMI connections: each invocation goes client
 * to server with the name of its method, each response comes back.
 */
public final class JCRMIMsgReceiver {

    private JCRMIMsgReceiver() {
    }

    public static int open(String url, long groupId) {
        // One channel per direction under one descriptor.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(new JCRMINetmonChannel(url, groupId),
                new JCRMINetmonChannel(url, groupId)));
    }

    public static void invoke(String method, int md, byte[] invocation) {
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            // The method name goes only on the client-to-server channel, set before the write so
            // it is in place when the invocation is recorded.
            if (channel.getDirection() == NetmonChannel.CLIENT2SERVER) {
                ((JCRMINetmonChannel) channel).setMethod(method);
            }
        }
        NetmonChannelProxy.write(md, NetmonChannel.CLIENT2SERVER, invocation, 0, invocation.length);
    }

    public static void response(int md, byte[] response) {
        // Responses carry no method name.
        NetmonChannelProxy.write(md, NetmonChannel.SERVER2CLIENT, response, 0, response.length);
    }

    public static void disconnect(int md) {
        NetmonChannelProxy.close(md);
    }
}
