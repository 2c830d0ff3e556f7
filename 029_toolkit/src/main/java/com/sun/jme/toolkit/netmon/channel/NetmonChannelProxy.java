package com.sun.jme.toolkit.netmon.channel;

import com.sun.jme.toolkit.netmon.NetmonAttachListener;
import com.sun.jme.toolkit.netmon.NetmonListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Hands the device's network traffic to the attached network monitors. The message receivers
 * open the channels of each connection here under a message descriptor and write the traffic
 * into them; every snapshot a channel flushes is posted to the protocol listeners of each proxy,
 * with the proxy's device id as the channel's instance id. A monitor is attached while it is a
 * protocol listener.
 */
public class NetmonChannelProxy implements ChannelProxyApi {

    private static final Logger LOGGER = Logger.getLogger(NetmonChannelProxy.class);
    /**
     * Every live proxy; all traffic is static, so each proxy sees the whole device traffic.
     */
    private static final List<NetmonChannelProxy> PROXIES = new CopyOnWriteArrayList<NetmonChannelProxy>();
    /**
     * Descriptor to its connection's channels; an entry lives from open until close.
     */
    private static final Map<Integer, AbstractNetmonChannel[]> CONNECTIONS =
            new ConcurrentHashMap<Integer, AbstractNetmonChannel[]>();
    /** Descriptors of the connections in which the device is the server. */
    private static final Set<Integer> SERVER_SIDE = ConcurrentHashMap.newKeySet();
    /**
     * The first descriptor is 1, and a descriptor is never handed out twice by incrementAndGet.
     */
    private static final AtomicInteger LAST_MD = new AtomicInteger();
    /**
     * Daemon thread, so pending flushes never keep the JVM running.
     */
    private static final Timer FLUSH_TIMER = new Timer("netmon-flush", true);
    /**
     * Shared by every channel: one flushed snapshot is posted to each proxy in turn.
     */
    private static final ChannelWriter WRITER = new ChannelWriter() {
        public void write(NetmonChannel channel) {
            for (NetmonChannelProxy proxy : PROXIES) {
                proxy.post(channel);
            }
        }
    };

    private final AtomicInteger deviceIdHolder;
    private final List<NetmonListener> listeners = new CopyOnWriteArrayList<NetmonListener>();
    private final List<NetmonAttachListener> attachListeners = new CopyOnWriteArrayList<NetmonAttachListener>();

    public NetmonChannelProxy(AtomicInteger deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
        PROXIES.add(this);
    }

    private void post(NetmonChannel channel) {
        // The same channel object visits each proxy, so listeners must read the instance id during
        // post; the next proxy overwrites it.
        channel.setInstanceId(deviceIdHolder.get());
        for (NetmonListener listener : listeners) {
            listener.post(channel);
        }
    }

    public void addProtocolListener(NetmonListener nl) {
        // Attach listeners are told of every added monitor, the second and later ones too.
        listeners.add(nl);
        for (NetmonAttachListener listener : attachListeners) {
            listener.attached();
        }
    }

    public void removeProtocolListener(NetmonListener nl) {
        listeners.remove(nl);
    }

    public boolean hasAttachedNetMonitors() {
        return !listeners.isEmpty();
    }

    public void addNetMonitorAttachListener(NetmonAttachListener nal) {
        attachListeners.add(nal);
    }

    public void removeNetMonitorAttachListener(NetmonAttachListener nal) {
        attachListeners.remove(nal);
    }

    /** Detaches the monitors: the device's traffic no longer reaches them. */
    public void stop() {
        // Taken out of PROXIES first, so later snapshots skip this proxy.
        PROXIES.remove(this);
        listeners.clear();
        attachListeners.clear();
    }

    /**
     * Opens the channels of one connection, one per direction it carries, and returns their
     * new message descriptor.
     */
    public static int open(AbstractNetmonChannel... channels) {
        int md = LAST_MD.incrementAndGet();
        // All channels of one connection share md, the flush timer and the writer.
        for (AbstractNetmonChannel channel : channels) {
            channel.setMd(md);
            channel.setFlushTimer(FLUSH_TIMER);
            channel.setChannelWriter(WRITER);
        }
        // Registered only after every channel is set up; until then no caller holds md.
        CONNECTIONS.put(md, channels);
        return md;
    }

    /** The channels of the connection md; none for an unknown or closed descriptor. */
    public static AbstractNetmonChannel[] channels(int md) {
        AbstractNetmonChannel[] channels = CONNECTIONS.get(md);
        // A fresh empty array, so writes and updates on an unknown or closed md do nothing.
        return channels == null ? new AbstractNetmonChannel[0] : channels;
    }

    /** Writes the traffic of the one-way connection md. */
    public static void write(int md, byte[] b, int off, int len) {
        // Direction -1 matches every channel of md.
        write(md, -1, b, off, len);
    }

    /** Writes the traffic of the connection md that flows in the direction (-1: any). */
    public static void write(int md, int direction, byte[] b, int off, int len) {
        for (AbstractNetmonChannel channel : channels(md)) {
            if (direction == -1 || channel.getDirection() == direction) {
                // A failing channel is logged and skipped; the other channels still get the bytes,
                // and the caller never sees the error.
                try {
                    channel.write(b, off, len);
                } catch (Exception e) {
                    LOGGER.warn("Cannot record the traffic of " + channel, e);
                }
            }
        }
    }

    /** Marks the connection md as one in which the device is the server (a notifier's); returns md. */
    public static int serverSide(int md) {
        // Must follow open of the same md; close drops the mark again.
        SERVER_SIDE.add(md);
        return md;
    }

    /**
     * Writes a packet the device sent or received on the two-way connection md: what the device
     * sends goes client to server when it is the client, server to client when it is the server.
     */
    public static void writeDeviceTraffic(int md, boolean sent, byte[] packet) {
        // sent != server side: client sending (true, false) goes CLIENT2SERVER, server sending
        // (true, true) SERVER2CLIENT, server receiving (false, true) CLIENT2SERVER.
        write(md, sent != SERVER_SIDE.contains(md) ? NetmonChannel.CLIENT2SERVER : NetmonChannel.SERVER2CLIENT,
                packet, 0, packet.length);
    }

    /** The service record of the connection md, from the device's serialized form. */
    public static ServiceRecord serviceRecord(int md, byte[] record) {
        ServiceRecord serviceRecord = new ServiceRecord();
        try {
            // On a decoding failure the partly filled record is returned, never null.
            serviceRecord.deserializeFromNative(new DataInputStream(new ByteArrayInputStream(record)));
        } catch (IOException e) {
            LOGGER.warn("Cannot decode the service record of " + md, e);
        }
        return serviceRecord;
    }

    /** Closes the channels of the connection md: their last snapshots go out. */
    public static void close(int md) {
        // The mark and the entry both go, even for an unknown md.
        SERVER_SIDE.remove(md);
        AbstractNetmonChannel[] channels = CONNECTIONS.remove(md);
        // Unknown or already closed md: nothing to close, so a second close does nothing.
        for (AbstractNetmonChannel channel : channels == null ? new AbstractNetmonChannel[0] : channels) {
            // Each channel closes on its own; a failure is logged and the next one still closes.
            try {
                channel.close();
            } catch (Exception e) {
                LOGGER.warn("Cannot close " + channel, e);
            }
        }
    }

    /** The pair of channels of a two-way connection: the first client to server, the second back. */
    public static AbstractNetmonChannel[] twoWay(AbstractNetmonChannel toServer, AbstractNetmonChannel toClient) {
        // These directions are what write(md, direction, ...) filters on.
        toServer.setDirection(NetmonChannel.CLIENT2SERVER);
        toClient.setDirection(NetmonChannel.SERVER2CLIENT);
        return new AbstractNetmonChannel[] {toServer, toClient};
    }
}
