package com.sun.jme.toolkit.netmon.obex;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.BTGOEPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.IRDAOBEXNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.ObexNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.TCPOBEXNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.ServiceRecord;

/**
 * Network monitor events of the device's OBEX connections (btgoep:, tcpobex:, irdaobex:), the device as client (connect) or as
 * server (notifierConnect): the packets that go from client to server, and those that come back.
 */
public final class ObexMsgReceiver {

    private ObexMsgReceiver() {
    }

    public static int connect(String url, long groupId) {
        // Both channels use the URL's transport; the first carries client to server.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(channel(url, groupId), channel(url, groupId)));
    }

    public static int notifierConnect(String url, long groupId) {
        // Marked server-side, so the device's sent packets go server to client.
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
            ((ObexNetmonChannel) channel).setServiceRecord(serviceRecord);
        }
    }

    private static ObexNetmonChannel channel(String url, long groupId) {
        // A URL that is neither tcpobex: nor irdaobex: gets a Bluetooth GOEP channel.
        if (url.startsWith("tcpobex:")) {
            return new TCPOBEXNetmonChannel(url, groupId);
        }
        if (url.startsWith("irdaobex:")) {
            return new IRDAOBEXNetmonChannel(url, groupId);
        }
        return new BTGOEPNetmonChannel(url, groupId);
    }
}
