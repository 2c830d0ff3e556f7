/*
 * Builds and reads UDP datagrams held in byte arrays. formatUdpDatagram fills the 8-byte header,
 * joins the payload, and sets the checksum over a 12-byte pseudo header using the shared routine
 * in WlanHotspotTcpUtil. The other methods read ports or strip the header from a received
 * datagram, and one dumps a datagram to standard output.
 */
package fi.elvelix.a11.system.wlan;

import fi.bluepoint.utils.HexUtils;

class WlanHotspotUdpUtil
{
	/**
	 * Drops the fixed 8-byte UDP header; the array must hold at least 8 bytes.
	 */
	public static byte[] parseUdpPayloadData(byte[] netData)
	{
		byte[] data = new byte[netData.length-8];
		System.arraycopy(netData, 8, data, 0, data.length);
		return data;
	}
	
    public static int getUdpDestPort(byte[] netData)
    {
        int destPort = ((int)netData[2] & 0xFF) << 8; 
        destPort |= (int)netData[3] & 0xFF;
        
        return destPort;
    }

    public static int getUdpSourcePort(byte[] netData)
    {
        int srcPort = ((int)netData[0] & 0xFF) << 8; 
        srcPort |= (int)netData[1] & 0xFF;
        
        return srcPort;
    }
	   
	/**
	 * Lays out the pseudo header with the sender first, then protocol 17 and the datagram length,
	 * and uses it only for the checksum.
	 */
	public static byte[] formatUdpDatagram(byte[] payload, byte[] srcAddress, byte[] destAddress,
            int srcPort, int destPort)
	{
	    // The length here is header plus payload, for example a 10-byte payload gives 18, and the
	    // same value goes into both the pseudo header and the header's length field.
	    byte[] data = new byte[8 + payload.length];
	        
	    byte[] pseudoIpHeader = new byte[12];
	    pseudoIpHeader[0] = srcAddress[0];
	    pseudoIpHeader[1] = srcAddress[1];
	    pseudoIpHeader[2] = srcAddress[2];
	    pseudoIpHeader[3] = srcAddress[3];
	    pseudoIpHeader[4] = destAddress[0];
	    pseudoIpHeader[5] = destAddress[1];
	    pseudoIpHeader[6] = destAddress[2];
	    pseudoIpHeader[7] = destAddress[3];
	    pseudoIpHeader[8] = 0;
	    pseudoIpHeader[9] = 17; // UDP
	    pseudoIpHeader[10] = (byte)(0xff & (data.length >> 8));
	    pseudoIpHeader[11] = (byte)(0xff & data.length);

	    // Source port number
	    data[0] = (byte)(0xff & (srcPort >> 8));
	    data[1] = (byte)(0xff & srcPort);
	    
	    // Destination port number
	    data[2] = (byte)(0xff & (destPort >> 8));
	    data[3] = (byte)(0xff & destPort);
	    
	    // total length (header 8 bytes + payload bytes)
        data[4] = (byte)(0xff & (data.length >> 8));
        data[5] = (byte)(0xff & data.length);
	    
	    // The payload is copied in before the checksum so its bytes are included in the sum.
	    System.arraycopy(payload, 0, data, 8, payload.length);

	    insertUdpCheckSum(data, pseudoIpHeader);
	    return data;
	}
	
	/**
	 * Bytes 6 and 7 hold the checksum; they are zeroed first so their old contents do not enter
	 * the sum.
	 */
	private static void insertUdpCheckSum(byte[] dataFrame, byte[] pseudoIpHeader)
	{
	    dataFrame[6] = 0;
	    dataFrame[7] = 0;
	    
	    // The routine is the same one-complement sum that TCP uses, and only the pseudo header's
	    // protocol byte differs.
	    long checkSum = WlanHotspotTcpUtil.calculateTcpIpCheckSum(dataFrame, pseudoIpHeader);

	    dataFrame[6] = (byte)(0xFF & (checkSum >> 8));
	    dataFrame[7] = (byte)(0xFF & (checkSum));
	}
	  
    /**
     * Decodes the four header fields, prints the text to standard output and also returns it; data
     * len is the array length minus 8, which can differ from the stored total length.
     */
    public static String printOutUdpDatagram(byte[] udpPacket)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("------\nUDP datagram: "+HexUtils.convert(udpPacket)+"\n");
        
        int sourcePort = ((int)udpPacket[0] & 0xFF) << 8; 
        sourcePort |= (int)udpPacket[1] & 0xFF;
        
        int destPort = ((int)udpPacket[2] & 0xFF) << 8; 
        destPort |= (int)udpPacket[3] & 0xFF;
        
        int totalLen = ((int)udpPacket[4] & 0xFF) << 8; 
        totalLen |= (int)udpPacket[5] & 0xFF;
        
        int checkSum = ((int)udpPacket[6] & 0xFF) << 8;
        checkSum |= (int)udpPacket[7] & 0xFF;
        
        buf.append("  sourcePort: "+sourcePort+"\n");
        buf.append("  destPort: "+destPort+"\n");
        buf.append("  total len: "+totalLen+"\n");
        buf.append("  data len: "+(udpPacket.length-8)+"\n");
        buf.append("  checkSum: "+checkSum+"\n");

        buf.append("------\n");
        
        System.out.println(buf.toString());
        return buf.toString();
    }

}
