/*
 * Turns status frames from an InputOutputPort into Events on a Dispatcher while keeping the shared
 * Payload up to date. handleFrame first updates the active state once it is valid, then
 * applyStatus replaces the payload data, keeping bytes 2 and 3. applyStatus dispatches one event
 * per changed pin and one for each changed status value. setActive dispatches code 7 or 8 when the
 * active state changes and mirrors it in byte 0. It takes the instance monitor and then a static
 * lock shared by all Radio instances. reportFlags maps ten flag bits to per-index events.
 */
package fi.elvelix.cop2;

import fi.elvelix.modem.command.ByteStatusReader;
import fi.elvelix.sysw.IntConstants;
import fi.elvelix.cop.Payload;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Event;
import fi.elvelix.gpio.InputOutputPort;
import fi.calnovan.collect.IntObjectMap;

public final class Radio implements Session {
    /**
     * Payload shared with the events. Its data array is replaced on each frame, except for bytes 2
     * and 3.
     */
    private Payload state;
    private Dispatcher frameSink;
    private InputOutputPort frameSource;
    private static Object lock = new Object();
    /**
     * Last nonzero values of status 0 and 1. Both start at 0, so the first nonzero reading is
     * always dispatched.
     */
    private int cachedValueA;
    private int cachedValueB;
    /**
     * When false, setActive changes bit 0 of byte 0 together with bit 7.
     */
    private boolean enabled = true;

    Radio(Payload state, Dispatcher frameSink, InputOutputPort frameSource) {
        this.state = state;
        this.frameSink = frameSink;
        this.frameSource = frameSource;
    }

    private synchronized void applyStatus(ByteStatusReader status) {
        int previous = 0;
        byte[] data = status.getBytes();
        // True while data is still the original buffer, i.e. before any frame has replaced it.
        boolean first = state.data == state.buffer;
        // Pin bits 0..5 from byte 0 and byte 5 shifted by 6, compared per index below.
        if (first)
            previous = ((int) data[0] & 0x3F) | (((int) data[5] & 0xFF) << 6);
        // bytes 2 and 3 are kept from the previous data
        byte order = state.data[2];
        byte serial = state.data[3];
        state.data = data;
        state.data[2] = order;
        state.data[3] = serial;
        int size = status.getLength();
        int lvl;
        Event event;
        IntObjectMap table;
        boolean changed;
        // A pin is reported if its level is above 0 or, on the first frame, if its bit in previous
        // is set. Example: byte 0 = 0x05 and byte 5 = 0x01 give previous = 0x45, so pins 0, 2 and
        // 6 are reported.
        for (int ix = 0; ix < size; ix++) {
            changed = false;
            if ((lvl = status.getLevel(ix)) > 0)
                changed = true;
            else if (first) {
                if ((previous & (1 << ix)) != 0)
                    changed = true;
            }
            if (changed) {
                event = new Event(2);
                (table = new IntObjectMap(3, 1)).putHashed(1954846341, String.valueOf(ix + 1).intern());
                if (status.isSet(ix))
                    table.put("state", IntConstants.ON);
                else
                    table.put("state", IntConstants.OFF);
                table.putHashed(-1909310018, new Integer(status.getLevel(ix)));
                // One copy of the payload data serves both the table entry and the event.
                byte[] cp = state.copyData();
                table.putHashed(-892481550, cp);
                event.setPayload(table);
                event.setPayload(cp);
                frameSink.dispatch(event);
            }
        }
        // The cache is updated only when an event was sent, so a zero reading keeps the old value.
        if (sendChangedValue(cachedValueA, status.getStatus(0), "1"))
            cachedValueA = status.getStatus(0);
        if (sendChangedValue(cachedValueB, status.getStatus(1), "2"))
            cachedValueB = status.getStatus(1);
    }

    public final void handleFrame(ByteStatusReader status) {
        // The active state is sent before the frame only once the ignition is valid.
        if (state.ignitionValid)
            setActive(status, status.isActive());
        applyStatus(status);
    }

    /**
     * Returns true only when it dispatched, which happens when the value changed and the new value
     * is nonzero.
     */
    private boolean sendChangedValue(int oldv, int newv, String id) {
        if (oldv != newv && newv != 0) {
            Event event = new Event(3);
            IntObjectMap table = new IntObjectMap(2, 1);
            table.putHashed(70182396, id);
            table.put("state", new Integer(newv));
            event.setPayload(table);
            event.setPayload(state.copyData());
            frameSink.dispatch(event);
            return true;
        }
        return false;
    }


    public final synchronized void setActive(ByteStatusReader status, boolean res) {
        int code;
        Event event;
        synchronized (lock) {
            // Dispatches on change or on first call while not valid; bit 7 of byte 0 mirrors
            // active.
            if (res != state.ignition || !state.ignitionValid) {
                state.ignition = res;
                state.ignitionValid = true;
                // Code 7 means active and code 8 means inactive. The event carries the frame's
                // bytes, or a copy of the payload when status is null.
                code = (res) ? 7 : 8;
                if (this.enabled) {
                    state.data[0] = (res) ? (byte) (state.data[0] | 0x80) : (byte) (state.data[0] & 0x7F);
                } 
                else {
                    state.data[0] = (res) ? (byte) (state.data[0] | 0x81) : (byte) (state.data[0] & 0x7E);
                }
                byte[] cop = null;
                if (status == null)
                    cop = state.copyData();
                else
                    cop = status.getBytes();
                event = new Event(code, -892481550, state, cop);
                frameSink.dispatch(event);
            }
        }
    }

    // our source is input/output
    public final ByteStatusReader takeFrame() {
        // The same status object is registered as the port's callback and returned.
        ByteStatusReader b = frameSource.getStatus();
        frameSource.setCallback(b);
        return b;
    }

    public final void reportFlags(long flags) {
        // Checks ten bits: i=1..6 use bits 16..21, the extra shift skips bits 22 and 23, and
        // i=7..10 use bits 24..27. Each set bit dispatches event 27 with the index as text.
        for (int i = 1, mask = 1 << 16; i <= 10; i++) {
            if ((flags & mask) != 0) {
                Event event = new Event(27,
                        1954846341, String.valueOf(i), null);
                frameSink.dispatch(event);
            }
            if (i == 6)
                mask <<= 2;
            mask <<= 1;
        }
    }

}
