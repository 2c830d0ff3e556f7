/*
 * Wraps a configuration record. The constructor accepts only events of type 0x1b and keeps the low
 * four bits of the parsed parameter in byte 1, and replaceData keeps that byte when it adopts a
 * received array. The getters read times, flags and up to ten five-byte range entries at fixed
 * offsets.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.atcommand.frame.Frame;

public final class ConfigRecord
        extends Frame {

    public ConfigRecord(IEvent desc) {
        super(0x45);
        if (0x1b != desc.getEventType()) {
            throw new IllegalArgumentException();
        }
        setHeader(0x92);
        // A non-numeric parameter throws NumberFormatException, and a parameter that is not a
        // String throws ClassCastException.
        data[1] = (byte) (Integer.parseInt((String) desc.getParameters().getHashed(1954846341)) & 0xF);
    }

    public final int getChannelCount() {
        // A stored code of 0 gives -1.
        return (data[1] & 0xFF) - 1;
    }

    public final void replaceData(byte[] rep) {
        byte code = data[1];
        data = rep;
        setHeader(0x92);
        data[1] = code;
    }

    public final long getStartTime() {
        return readInt(3, data);
    }

    public final long getEndTime() {
        return readInt(7, data);
    }

    public final long getUpdateTime() {
        return readInt(11, data);
    }

    public final int getFlagWord() {
        return ((data[15] & 0xFF) << 8) + (data[16] & 0xFF);
    }

    public final boolean isEnabled() {
        if ((data[17] & 2) == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final int getMode() {
        return data[18] & 0xFF;
    }

    /**
     * @return 1 shifted left by the stored exponent of the range
     */
    public final int getRangeDivisor(int index) {
        if (index > 9) {
            throw new IllegalArgumentException("Invalid index");
        }
        // Entry index starts at byte 19 + 5 * index; for index 2 the exponent is byte 29, and a
        // stored 3 gives 8.
        return 1 << (data[19 + index * 5] & 0xFF);
    }

    public final long getRangeValue(int index) {
        if (index > 9) {
            throw new IllegalArgumentException("Invalid index");
        }
        return readInt(20 + index * 5, data);
    }
}
