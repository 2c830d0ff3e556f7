/*
 * Read-only view of a device info reply giving a channel bit, a presence bit, an id byte and a
 * six-byte address.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class DeviceInfo extends Frame implements AddressHolder {

    public DeviceInfo() {
        super(0x42, 18);
    }

    public final int getChannel() {
        return data[2] & 0x01;
    }

    public final boolean isPresent() {
        if ((data[2] & 0x04) == 0x04) {
            return true;
        } else {
            return false;
        }
    }

    public final int getDeviceId() {
        return data[3] & 0xFF;
    }

    public final byte[] getAddress() {
        // Returns a fresh copy of bytes 4 to 9, so callers cannot change the frame through it.
        byte array[] = new byte[6];
        System.arraycopy(data, 4, array, 0, array.length);
        return array;
    }
}
