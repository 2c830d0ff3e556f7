package com.sun.kvem.netmon.mms;

import com.sun.jme.toolkit.netmon.channel.MMSNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Network monitor events of the device's MMS messages: each message sent or received is a channel
 * of its own, carrying the message in the device's serialized form (MMSMessage.deserializeFromNative).
 */
public final class MMSMsgReceiver {

    private static final Logger LOGGER = Logger.getLogger(MMSMsgReceiver.class);

    private MMSMsgReceiver() {
    }

    public static int send(String address, byte[] message) {
        return open(address, message, NetmonChannel.CLIENT2SERVER);
    }

    public static int received(String address, byte[] message) {
        return open(address, message, NetmonChannel.SERVER2CLIENT);
    }

    private static int open(String address, byte[] message, int direction) {
        // Each message opens its own channel, with group id 0.
        MMSNetmonChannel channel = new MMSNetmonChannel(address, 0);
        channel.setDirection(direction);
        // A message that fails to decode is logged; its raw bytes are still recorded below.
        try {
            channel.getMmsMessage().deserializeFromNative(message);
        } catch (IOException e) {
            LOGGER.warn("Cannot decode the MMS message of " + address, e);
        }
        // Decoded before open, so the channel holds the message before its bytes are written.
        int md = NetmonChannelProxy.open(channel);
        // The whole message goes in one write; close(md) ends it.
        NetmonChannelProxy.write(md, message, 0, message.length);
        return md;
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }
}
