/*
 * Interprets fields of reply frames. One method maps a NACK reason byte either to a resend request
 * or to a CrcException carrying the reason code. The other two read the additional-info byte and
 * the sequence number from fixed header offsets.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.spi.CrcException;

public class StaticResponseReaderMethods {
    
    public static boolean isResendNeeded(byte b) throws CrcException{
        // Only reasons 7 and 8 return true; every other value throws, so false is never returned.
        // Unknown reasons use the constructor without a numeric code.
        if (b == 0x01) {
            throw new CrcException(-1,1,"1, the subcommand requested is not supported");
        } else if (b == 0x02) {
            throw new CrcException(-1,2,"2, the command requested is not supported");
        } else if (b == 0x03) {
            throw new CrcException(-1,3,"3, the interface is not supported");
        } else if (b == 0x04) {
            throw new CrcException(-1,4,"4, the interface is not activated");
        } else if (b == 0x05) {
            throw new CrcException(-1,5,"5, the HW-option needed for the interface is not activated");
        } else if (b == 0x06) {
            throw new CrcException(-1,6,"6, invalid parameter. The index to invalid parameter is following in 16bits long unsigned integer");
        } else if (b == 0x07) {
            System.out.println("COP NACK: 7, message's checksum fails, resend needed");
            return true;
        } else if (b == 0x08) {
            System.out.println("COP NACK: 8, Invalid sequence");
            return true;
        } else if (b == 0x09) {
            throw new CrcException(-1,9,"9, not enough command data");
        } else if (b == 0x0A) {
            throw new CrcException(-1,10,"10, execution failed");
        } else if (b == 0x0B) {
            throw new CrcException(-1,11,"11, response buffer too small");
        } else if (b == 0x0C) {
            throw new CrcException(-1,12,"12, interface is already used internally");
        } else {
            throw new CrcException(-1,b+", unknown NACK reason!");
        }
    }

    public static int parseAdditionalInfo(byte[] data){
        // Byte 10, the flags position in frames built by SerialSender, read as unsigned 0..255.
        return (int)data[10]&0xFF;
    }
    
    /**
     * Reads the unsigned 16-bit message sequence number from header bytes 6 and 7.
     */
    public static int parseSequenceNumber(byte[] data) {
        // Each shift pair clears sign extension: byte 6 lands in bits 8 to 15 and byte 7 in bits 0
        // to 7. For example, 0x01 and 0xFF give 0x01FF, which is 511.
        return ((int) data[6] << 24 >>> 16) | ((int) data[7] << 24 >>> 24);
    }

}
