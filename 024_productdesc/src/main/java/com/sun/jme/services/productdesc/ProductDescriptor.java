package com.sun.jme.services.productdesc;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * The ProductDescriptor is used to uniquely and determinstically identify a
 * product. This is done by combining a vendor id (which basically identifies
 * the provider of the product), a product id (which identifies the product
 * itself) and a version id (which is used to distinguish between different
 * builds of the same product).
 */
public final class ProductDescriptor implements SerializableObject {

    private short vendorId;
    private short productId;
    private short productVersionId;

    /**
     * Creates a new ProductDescriptor with the given id's.
     *
     * @param vendorId The vendor identifier.
     * @param productId The product identifier.
     * @param productVersionId The product version identifier.
     */
    public ProductDescriptor(short vendorId, short productId, short productVersionId) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.productVersionId = productVersionId;
    }

    /**
     * Creates a new ProductDescriptor from its string representation.
     *
     * @param descriptorString The string representation.
     *
     * @exception IllegalArgumentException if any precondition does not hold.
     */
    public ProductDescriptor(String descriptorString) {
        short vendor = 0;
        short product = 0;
        short version = 0;

        // The catch treats any IllegalArgumentException from splitting as more than three '&'
        // separated parts and rethrows it with a clearer message.
        String [] parts = new String [3];
        int partCount;

        try {
            partCount = StringUtils.splitString(parts, descriptorString, '&');
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Descriptor string has too many parts!");
        }

        // Vendor and product parts are required. The version part is optional and stays 0 when it
        // is absent.
        if (partCount < 2) {
            throw new IllegalArgumentException("Descriptor string needs to have at least 2 parts!");
        }

        boolean gotVendor = false;
        boolean gotProduct = false;

        try {
            for (int i = 0; i < partCount; i++) {
                // Parts may come in any order. If a prefix is repeated, the later part overwrites
                // the earlier value.
                if (parts[i].startsWith("VID_")) {
                    vendor = parseValue(parts[i]).shortValue();
                    gotVendor = true;
                } else if (parts[i].startsWith("PID_")) {
                    product = parseValue(parts[i]).shortValue();
                    gotProduct = true;
                } else if (parts[i].startsWith("VER_")) {
                    version = parseValue(parts[i]).shortValue();
                } else {
                    throw new IllegalArgumentException("Invalid part: " + parts[i] + "!");
                }
            }
        } catch (NumberFormatException e) {
            // Clearing both flags turns any malformed hex number into the single "Invalid
            // descriptor string" error below.
            gotVendor = false;
            gotProduct = false;
        }

        if (!gotVendor || !gotProduct) {
            throw new IllegalArgumentException("Invalid descriptor string!");
        }

        // Fields are assigned only after every check has passed.
        this.vendorId = vendor;
        this.productId = product;
        this.productVersionId = version;
    }

    /**
     * Default constructor. This is only needed to recreate the object
     * after it was transferred through a remoting object stub.
     */
    public ProductDescriptor() {
    }

    /**
     * Retrieves the vendor identifier.
     *
     * @return The vendor identifier.
     */
    public short getVendorId() {
        return vendorId;
    }

    /**
     * Retrieves the product identifier.
     *
     * @return The product identifier.
     */
    public short getProductId() {
        return productId;
    }

    /**
     * Retrieves the product version identifier.
     *
     * @return The product version identifier.
     */
    public short getProductVersionId() {
        return productVersionId;
    }

    /**
     * Field order here must match the read order in recvObject: vendor, product, version.
     */
    public void sendObject(DataSend output) throws CommException {
        output.sendShort(vendorId);
        output.sendShort(productId);
        output.sendShort(productVersionId);
    }

    /**
     * Values are read into locals first, so the fields change only after all three reads have
     * returned.
     */
    public void recvObject(DataRecv input) throws CommException {
        short vendorId = input.recvShort();
        short productId = input.recvShort();
        short productVersionId = input.recvShort();

        this.vendorId = vendorId;
        this.productId = productId;
        this.productVersionId = productVersionId;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ProductDescriptor)) {
            return false;
        }

        ProductDescriptor otherDesc = (ProductDescriptor) other;

        return ((otherDesc.vendorId == vendorId)
            && (otherDesc.productId == productId)
            && (otherDesc.productVersionId == productVersionId));
    }

    /**
     * Each short is sign-extended to int before it is combined using the multiplier 73.
     */
    public int hashCode() {
        int hashCode = 7;

        hashCode = 73 * hashCode + vendorId;
        hashCode = 73 * hashCode + productId;
        hashCode = 73 * hashCode + productVersionId;

        return hashCode;
    }

    public String toString() {
        // 26 characters is the exact length: "VID_" plus 4 digits, "&PID_" plus 4, "&VER_" plus 4
        // gives 4+4+5+4+5+4.
        StringBuffer buffer = new StringBuffer(26);

        buffer.append("VID_");
        StringUtils.appendHexString(buffer, vendorId, 4);
        buffer.append("&PID_");
        StringUtils.appendHexString(buffer, productId, 4);
        buffer.append("&VER_");
        StringUtils.appendHexString(buffer, productVersionId, 4);

        return buffer.toString();
    }

    private Short parseValue(String partString) throws NumberFormatException {
        // The text after the four-character prefix is parsed as hex into an int and then narrowed
        // to its low 16 bits. For example, "VID_FFFF" gives 65535, which becomes -1 as a short.
        int value = Integer.parseInt(partString.substring(4), 16);

        return new Short((short)value);
    }
}
