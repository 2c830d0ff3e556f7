package com.sun.jme.toolkit.netmon.apdu;

import com.sun.jme.toolkit.netmon.channel.APDUNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

/**
 * Network monitor events of the device's APDU connections to a smart card application: each
 * command APDU the device exchanges is one snapshot.
 */
public final class APDUMsgReceiver {

    private APDUMsgReceiver() {
    }

    public static int open(String url, long groupId) {
        // A single channel with no direction set, so the any-direction write reaches it.
        return NetmonChannelProxy.open(new APDUNetmonChannel(url, groupId));
    }

    public static void exchangeAPDU(int md, byte[] apdu) {
        // The whole APDU becomes one write to that channel.
        NetmonChannelProxy.write(md, apdu, 0, apdu.length);
    }

    public static void disconnect(int md) {
        NetmonChannelProxy.close(md);
    }
}
