package com.sun.jme.toolkit.netmon.bluetooth;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BTL2CAPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BTSPPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BluetoothNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.ServiceRecord;

/**
 * Network monitor events of the device's Bluetooth (btspp:, btl2cap:) connections, the device as client (connect) or as
 * server (notifierConnect): the packets that go from client to server, and those that come back.
 */
public final class BluetoothMsgReceiver {

    private BluetoothMsgReceiver() {
    }

    public static int connect(String url, long groupId) {
        // Two channels of the URL's transport under one descriptor, the first client to server,
        // the second back.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(channel(url, groupId), channel(url, groupId)));
    }

    public static int notifierConnect(String url, long groupId) {
        // The mark makes writeDeviceTraffic send the device's outgoing packets server to client.
        return NetmonChannelProxy.serverSide(connect(url, groupId));
    }

    /** A packet the device received. */
    public static void read(int md, byte[] packet) {
        NetmonChannelProxy.writeDeviceTraffic(md, false, packet);
    }

    /** A packet the device sent. */
    public static void write(int md, byte[] packet) {
        NetmonChannelProxy.writeDeviceTraffic(md, true, packet);
    }

    public static void close(int md) {
        NetmonChannelProxy.close(md);
    }

    public static void notifierDisconnect(int md) {
        // Same as close, which also drops the server-side mark.
        NetmonChannelProxy.close(md);
    }

    /** The service record of the notifier md, in the device's serialized form. */
    public static void updateServiceRecord(int md, byte[] record) {
        // A record that fails to decode is logged, and the partly filled record is still set.
        ServiceRecord serviceRecord = NetmonChannelProxy.serviceRecord(md, record);
        // Empty for a closed descriptor, so a late update does nothing.
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            ((BluetoothNetmonChannel) channel).setServiceRecord(serviceRecord);
        }
    }

    private static BluetoothNetmonChannel channel(String url, long groupId) {
        // Any URL not starting with btl2cap: gets an SPP channel.
        if (url.startsWith("btl2cap:")) {
            return new BTL2CAPNetmonChannel(url, groupId);
        }
        return new BTSPPNetmonChannel(url, groupId);
    }
}
