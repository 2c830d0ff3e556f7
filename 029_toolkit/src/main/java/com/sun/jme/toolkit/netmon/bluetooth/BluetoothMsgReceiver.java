package com.sun.jme.toolkit.netmon.bluetooth;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BTL2CAPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BTSPPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BluetoothNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.ServiceRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Network monitor events of the device's Bluetooth (btspp:, btl2cap:) connections, the device as client (connect) or as
 * server (notifierConnect): the packets that go from client to server, and those that come back.
 */
public final class BluetoothMsgReceiver {

    private static final Logger LOGGER = Logger.getLogger(BluetoothMsgReceiver.class);
    /** Descriptors of the connections in which the device is the server. */
    private static final Set<Integer> NOTIFIERS = ConcurrentHashMap.newKeySet();

    private BluetoothMsgReceiver() {
    }

    public static int connect(String url, long groupId) {
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(channel(url, groupId), channel(url, groupId)));
    }

    public static int notifierConnect(String url, long groupId) {
        int md = connect(url, groupId);
        NOTIFIERS.add(md);
        return md;
    }

    /** A packet the device received. */
    public static void read(int md, byte[] packet) {
        NetmonChannelProxy.write(md, NOTIFIERS.contains(md) ? NetmonChannel.CLIENT2SERVER : NetmonChannel.SERVER2CLIENT,
                packet, 0, packet.length);
    }

    /** A packet the device sent. */
    public static void write(int md, byte[] packet) {
        NetmonChannelProxy.write(md, NOTIFIERS.contains(md) ? NetmonChannel.SERVER2CLIENT : NetmonChannel.CLIENT2SERVER,
                packet, 0, packet.length);
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }

    public static void notifierDisconnect(int md) {
        NOTIFIERS.remove(md);
        NetmonChannelProxy.close(md);
    }

    /** The service record of the notifier md, in the device's serialized form. */
    public static void updateServiceRecord(int md, byte[] record) {
        ServiceRecord serviceRecord = new ServiceRecord();
        try {
            serviceRecord.deserializeFromNative(new DataInputStream(new ByteArrayInputStream(record)));
        } catch (IOException e) {
            LOGGER.warn("Cannot decode the service record of " + md, e);
        }
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            ((BluetoothNetmonChannel) channel).setServiceRecord(serviceRecord);
        }
    }

    private static BluetoothNetmonChannel channel(String url, long groupId) {
        if (url.startsWith("btl2cap:")) {
            return new BTL2CAPNetmonChannel(url, groupId);
        }
        return new BTSPPNetmonChannel(url, groupId);
    }
}
