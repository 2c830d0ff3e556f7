package com.sun.kvem.netmon.sms;

import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.SMSNetmonChannel;

/**
 * Network monitor events of the device's SMS connections. A connection carries one direction:
 * NetmonChannel.CLIENT2SERVER for the messages it sends, SERVER2CLIENT for those it receives.
 */
public final class SMSMsgReceiver {

    private SMSMsgReceiver() {
    }

    /**
     * Returns the message descriptor that received and close take. The direction is set before the
     * channel is handed to the proxy.
     */
    public static int open(String url, int direction, long groupId) {
        SMSNetmonChannel channel = new SMSNetmonChannel(url, groupId);
        channel.setDirection(direction);
        return NetmonChannelProxy.open(channel);
    }

    /** One message of the connection, in its encoded form. */
    public static void received(int md, byte[] message) {
        // The whole array goes out as one message, from offset 0.
        NetmonChannelProxy.write(md, message, 0, message.length);
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }
}
