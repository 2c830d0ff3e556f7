/*
 * Frame for one of twenty item types, 0 to 0x13. The constructor sizes the buffer per type and
 * stores the type in byte 1. replaceData adopts a received array but keeps that type byte, and
 * getPayload copies out everything after the header.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class ItemMessage
        extends Frame {

    /**
     * No Frame constructor is called explicitly, so the implicit no-argument one runs before
     * setData supplies the buffer.
     */
    public ItemMessage(int type) {
        // The buffer size depends on the item type; an unknown type is rejected.
        switch (type) {
            case 0x0:
                setData(new byte[229]);
                break;
            case 0x1:
                setData(new byte[7]);
                break;
            case 0x2:
                setData(new byte[11]);
                break;
            case 0x3:
                setData(new byte[10]);
                break;
            case 0x4:
                setData(new byte[8]);
                break;
            case 0x5:
                setData(new byte[9]);
                break;
            case 0x6:
                setData(new byte[16]);
                break;
            case 0x7:
                setData(new byte[34]);
                break;
            case 0x8:
                setData(new byte[6]);
                break;
            case 0x9:
                setData(new byte[18]);
                break;
            case 0xA:
                setData(new byte[7]);
                break;
            case 0xB:
                setData(new byte[7]);
                break;
            case 0xC:
                setData(new byte[5]);
                break;
            case 0xD:
                setData(new byte[4]);
                break;
            case 0xE:
                setData(new byte[4]);
                break;
            case 0xF:
                setData(new byte[16]);
                break;
            case 0x10:
                setData(new byte[14]);
                break;
            case 0x11:
                setData(new byte[38]);
                break;
            case 0x12:
                setData(new byte[44]);
                break;
            case 0x13:
                setData(new byte[24]);
                break;
            default:
                throw new IllegalArgumentException("Invalid item");
        }
        // Header and type are written after the switch because the buffer exists only once setData
        // has run.
        setHeader(0x56);
        data[1] = (byte) type;
    }

    public final void replaceData(byte[] rep) {
        // Saved before the array is swapped, so the received bytes carry the request's type code
        // rather than what arrived in byte 1.
        int code = this.data[1] & 0xff;
        data = rep;
        setHeader(0x56);
        data[1] = (byte) code;
    }

    /**
     * @return the bytes following the 3-byte header
     */
    public final byte[] getPayload() {
        // For the 4-byte buffer of type 0xD this returns 1 byte; a replaced array shorter than 3
        // bytes makes the size negative and throws NegativeArraySizeException.
        byte array[] = new byte[data.length - 3];
        System.arraycopy(data, 3, array, 0, array.length);
        return array;
    }
}
