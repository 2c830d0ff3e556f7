package com.sun.jme.toolkit.aut;

import com.sun.jme.toolkit.aut.proxy.ProxyDiscovery;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.log4j.Logger;

/**
 * Simple utilities for <code>aut</code> package.
 */
public class Utils {
	/**
	 * Providers for proxy settings to be discovered.
	 */
	public static ProxyDiscovery[] discoveries = null;
	public static Logger LOGGER = Logger.getLogger(Utils.class);
    
    /**
     * Constructor.
     */
    private Utils(){}
    
    /**
     * This method creates a unique user identifier (uid). 
     * The identifier is built from a random number, an identity hash code, 
     * the local host address and the current time, followed by a CRC32 
     * checksum of these values, all hex encoded.
     * 
     * @return The UID <code>String</code>. <code>null</code> is returned if 
     * there is an internal failure.
     */
    public static String createUID() {
        try {
            // Only the low 32 bits of the time are kept, least significant byte first.
            long tm = System.currentTimeMillis();
            byte tmb[] = new byte[4];
            /* write first 32 bits (LSB) to array */  
            tmb[0] = (byte)(tm         & 0xffL);
            tmb[1] = (byte)(tm >> 8    & 0xffL);
            tmb[2] = (byte)(tm >> 16   & 0xffL);
            tmb[3] = (byte)(tm >> 24   & 0xffL);  
            
            byte address[] = InetAddress.getLocalHost().getAddress();
            // Folding keeps the address at 4 bytes so the UID stays 40 characters. A 16-byte IPv6
            // address XORs bytes 0, 4, 8 and 12 into folded[0].
            if (address.length != 4) {
                byte folded[] = new byte[4];
                for (int i = 0; i < address.length; i++) {
                    folded[i % 4] ^= address[i];
                }
                address = folded;
            }
                 
            Object string = new Object();
            int n = System.identityHashCode(string);
            byte nb[] = new byte[4];
            nb[0] = (byte)(n & 0xff);
            nb[1] = (byte)((n>>8) & 0xff);
            nb[2] = (byte)((n>>16) & 0xff);
            nb[3] = (byte)((n>>24) & 0xff);
            
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG"); 
            int r = random.nextInt();
            byte randomByteArray[] = new byte[4];
            randomByteArray[0] = (byte)(r & 0xff);
            randomByteArray[1] = (byte)((r>>8) & 0xff);
            randomByteArray[2] = (byte)((r>>16) & 0xff);
            randomByteArray[3] = (byte)((r>>24) & 0xff);
            
            Checksum checksum = new CRC32();
            checksum.update(randomByteArray, 0, randomByteArray.length);
            checksum.update(nb, 0, nb.length);
            checksum.update(address, 0, address.length);
            // The update order must match the hex order below, because isUIDValid checksums the
            // decoded first 32 characters in sequence.
            checksum.update(tmb, 0, tmb.length);
            
            long crc = checksum.getValue();
            
            StringBuffer uid = new StringBuffer();
            uid.append(hexEncode(randomByteArray));
            uid.append(hexEncode(nb));
            uid.append(hexEncode(address));
            uid.append(hexEncode(tmb));
            // Four 4-byte parts give 32 hex characters, and the zero-padded CRC adds 8, making the
            // 40 that isUIDValid expects.
            uid.append(String.format("%08x", crc));
           
            return uid.toString();
        } catch(Exception e){
        	LOGGER.error(e, e);
        }
        return null;
    }
    
    /**
     * This method is used to check if UID has correct length and checksum.
     * 
     * @param myUid UID <code>String</code> that will be checked for correctness.
     * @return True if UID is OK or false otherwise.
     */
    public static boolean isUIDValid(String myUid) {
    	// Null or a wrong length is rejected before substring, which would otherwise throw.
    	if(myUid == null || myUid.length() != 40) {
    		LOGGER.error("UID is invalid (null or incorrect length) !");
    		return false;
    	}
    	String crc = myUid.substring(32);
    	myUid = myUid.substring(0, 32);
    	byte[] b = new byte[myUid.length()/2];
    	int j = 0;
        for (int i = 0; i < b.length; i++) {
        	String substring = myUid.substring(j, j+2);
            int toInt;
            try {
                toInt = Integer.parseInt(substring, 16);
            } catch (NumberFormatException e) {
                LOGGER.error("UID is invalid (not hex encoded) !");
                return false;
            }
            b[i] = (byte)toInt;
            j += 2;
		}
        Checksum checksum = new CRC32();
        checksum.update(b, 0, b.length);
        // Case is ignored, so UIDs written in upper-case hex also pass.
        boolean matches = String.format("%08x", checksum.getValue()).equalsIgnoreCase(crc);
        if(!matches) {
        	LOGGER.error("UID failed crc checksum!");
        }
        return matches;
    }

	/**
     * This is just a simple method to encode byte array
     * to string equivalent in hex format. This method
     * is used for creating string representation of UID.
     * 
     * @param dataToEncode Byte array that will be encoded
     * to string in hex format.
     * @return Byte array encoded as string.
     */
    public static String hexEncode(byte dataToEncode[]) {
        StringBuffer buf = new StringBuffer();
        char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        for (int i = 0; i < dataToEncode.length; i++) {
        	int b = dataToEncode[i];
        	// The byte is sign-extended to an int, so masking first keeps the index in 0..15. For
        	// example, byte -1 gives 0xf0 >> 4 = 15, which encodes as "ff".
        	buf.append(hexChars[(b & 0xf0) >> 4]);
        	buf.append(hexChars[(b & 0x0f)]);
        }
        return buf.toString();
    }
    
}
