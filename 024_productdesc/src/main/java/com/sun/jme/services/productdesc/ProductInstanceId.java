package com.sun.jme.services.productdesc;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * The ProductInstanceId uniquely and deterministically identifies a single
 * instance of a product.
 */
public final class ProductInstanceId implements SerializableObject {

    private long mostSignificantPart;
    private long leastSignificantPart;
    
    /**
     * Creates a new ProductInstanceId from the two given values.
     *
     * @param mostSignificantPart The 64 most significant bits.
     * @param leastSignificantPart The 64 least significant bits.
     */
    public ProductInstanceId(long mostSignificantPart,
            long leastSignificantPart) {

        this.mostSignificantPart = mostSignificantPart;
        this.leastSignificantPart = leastSignificantPart;
    }

    /**
     * Creates a new ProductInstanceId from its canonical string representation.
     *
     * @param idString The canonical string representation.
     *
     * @exception IllegalArgumentException if any precondition does not hold.
     */
    public ProductInstanceId(String idString) {
        // The canonical form is five '-' separated hex groups, for example 8-4-4-4-12 digits.
        String [] parts = new String [5];
        int partCount;

        try {
            partCount = StringUtils.splitString(parts, idString, '-');
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Instance id string has too many parts!");
        }

        // Fewer than five groups is rejected here. More than five groups is rejected by the catch
        // above.
        if (partCount < 5) {
            throw new IllegalArgumentException("Instance id string needs to have 5 parts!");
        }

        long mostSigPart;
        long leastSigPart;

        try {
            // The first group fills the upper 32 bits. The second and third groups are masked to
            // 16 bits and placed at bit 16 and bit 0.
            mostSigPart = Long.parseLong(parts[0], 16) << 32;
            mostSigPart |= ((long)(Integer.parseInt(parts[1], 16) & 0x000FFFF)) << 16;
            mostSigPart |= Integer.parseInt(parts[2], 16) & 0x000FFFF;
            // The fourth group forms the top 16 bits of the least significant part, and the fifth
            // group is masked to its low 48 bits.
            leastSigPart = ((long)Integer.parseInt(parts[3], 16)) << 48;
            leastSigPart |= Long.parseLong(parts[4], 16) & 0x0000FFFFFFFFFFFFl;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid instance id string!");
        }

        // Fields are assigned only after every group has parsed.
        this.mostSignificantPart = mostSigPart;
        this.leastSignificantPart = leastSigPart;
    }

    /**
     * Default constructor. This is only needed to recreate the object
     * after it was transferred through a remoting object stub.
     */
    public ProductInstanceId() {
    }

    /**
     * Retrieves the 64 least significant bits of the id.
     *
     * @return The 64 least significant bits.
     */
    public long getLeastSignificantPart() {
        return leastSignificantPart;
    }

    /**
     * Retrieves the 64 most significant bits of the id.
     *
     * @return The 64 most significant bits.
     */
    public long getMostSignificantPart() {
        return mostSignificantPart;
    }


    /**
     * The order, most significant part first, must match the read order in recvObject.
     */
    public void sendObject(DataSend output) throws CommException {
        output.sendLong(mostSignificantPart);
        output.sendLong(leastSignificantPart);
    }

    /**
     * Both longs are read before either field is assigned.
     */
    public void recvObject(DataRecv input) throws CommException {
        long mostSignificantPart = input.recvLong();
        long leastSignificantPart = input.recvLong();

        this.mostSignificantPart = mostSignificantPart;
        this.leastSignificantPart = leastSignificantPart;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ProductInstanceId)) {
            return false;
        }

        ProductInstanceId otherId = (ProductInstanceId) other;

        return ((otherId.mostSignificantPart == mostSignificantPart)
            && (otherId.leastSignificantPart == leastSignificantPart));
    }

    /**
     * Each long is folded in as two 32-bit halves, the least significant part first.
     */
    public int hashCode() {
        int hashCode = 7;

        hashCode = 73 * hashCode + (int) (leastSignificantPart & 0xFFFFFFFF);
        hashCode = 73 * hashCode + (int) ((leastSignificantPart >> 32) & 0xFFFFFFFF);
        hashCode = 73 * hashCode + (int) (mostSignificantPart & 0xFFFFFFFF);
        hashCode = 73 * hashCode + (int) ((mostSignificantPart >> 32) & 0xFFFFFFFF);

        return hashCode;
    }

    public String toString() {
        // 36 characters is 32 hex digits plus 4 dashes.
        StringBuffer buffer = new StringBuffer(36);

        // The width argument fixes how many hex digits each group writes. The int casts keep only
        // the low 32 bits of each shifted value.
        StringUtils.appendHexString(buffer, (int) (mostSignificantPart >>> 32), 8);
        buffer.append('-');
        StringUtils.appendHexString(buffer, (int) (mostSignificantPart >>> 16), 4);
        buffer.append('-');
        StringUtils.appendHexString(buffer, (int) mostSignificantPart, 4);
        buffer.append('-');
        StringUtils.appendHexString(buffer, (int) (leastSignificantPart >>> 48), 4);
        buffer.append('-');
        StringUtils.appendHexString(buffer, (int) (leastSignificantPart >>> 32), 4);
        StringUtils.appendHexString(buffer, (int) leastSignificantPart, 8);

        return buffer.toString();
    }

}
