package com.sun.impngemulator;

import com.oracle.jme.toolkit.deviceaccess.i2c.I2CSlaveBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The emulated I2C bus: the device writes to and reads from the slave it opened; each slave
 * answers a read with the data last written to it. Every transfer is reported to the listeners
 * (WRITE: data the slave received, READ: data the slave sent).
 */
public class I2CBus implements I2CSlaveBus, DevAccessEventGenerator {

    /**
     * Copy-on-write, so listeners may be added or removed while an event is fired.
     */
    private final List<DevAccessEventListener> listeners = new CopyOnWriteArrayList<DevAccessEventListener>();
    private final Map<Integer, byte[]> written = new HashMap<Integer, byte[]>();
    /**
     * -1 means no slave is open; transfers then go under key -1.
     */
    private int slave = -1;

    public void addDevAccessEventListener(DevAccessEventListener l) {
        listeners.add(l);
    }

    public void removeDevAccessEventListener(DevAccessEventListener l) {
        listeners.remove(l);
    }

    public synchronized void initialize(int slaveAddress) {
        slave = slaveAddress;
    }

    public synchronized void close(int slaveAddress) {
        if (slave == slaveAddress) {
            slave = -1;
        }
    }

    public int read(byte[] dst, int offset, int length) {
        byte[] data;
        int id;
        synchronized (this) {
            id = slave;
            byte[] last = written.get(id);
            // At most length bytes of the last write to this slave, and none if nothing was
            // written.
            data = Arrays.copyOf(last == null ? new byte[0] : last, Math.min(length, last == null ? 0 : last.length));
        }
        // Copying and firing happen outside the lock, so a slow listener does not hold the bus.
        System.arraycopy(data, 0, dst, offset, data.length);
        fire(id, data, DevAccessEventType.READ);
        return data.length;
    }

    public void write(byte[] data, int length) {
        // Copied, so later changes to the caller's array don't alter what the slave keeps.
        byte[] sent = Arrays.copyOf(data, length);
        int id;
        synchronized (this) {
            id = slave;
            written.put(id, sent);
        }
        fire(id, sent, DevAccessEventType.WRITE);
    }

    private void fire(int slaveId, byte[] data, DevAccessEventType type) {
        DevAccessEvent event = new DevAccessEvent(this);
        event.setSlaveId(slaveId);
        event.setData(data);
        event.setType(type);
        for (DevAccessEventListener l : listeners) {
            l.devAccessEventOccured(event);
        }
    }
}
