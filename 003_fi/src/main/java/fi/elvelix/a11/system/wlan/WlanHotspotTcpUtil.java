/*
 * Builds and inspects raw TCP segments held in byte arrays, and adds a few IPv4 address helpers.
 * The is... tests and the getters read fixed header offsets. The builders (getSynAck, getAck,
 * getFinAck, getRst and formatTcpDataFrame) fill a zeroed header through the private setters and
 * then call insertTcpCheckSum, which must run last because the checksum covers every byte. Replies
 * to an incoming segment swap its ports and the two addresses of its 12-byte pseudo-IP header, so
 * they travel back the way the segment came. The class holds no fields beyond constants, and most
 * methods are synchronized on the class, so calls from different threads run one at a time.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.utils.StringTokenizer;
import fi.bluepoint.utils.HexUtils;

public class WlanHotspotTcpUtil
{
    /**
     * Option kind codes as they appear in the first byte of each TCP option; nothing in this class
     * reads them.
     */
    private final static int TCP_OPTION_TYPE_MAX_SEG_SIZE = 2;
    private final static int TCP_OPTION_TYPE_WINDOW_SCALE = 3;
    private final static int TCP_OPTION_TYPE_SACK_PERMITTED = 4;
    private final static int TCP_OPTION_TYPE_SACK = 5;
    private final static int TCP_OPTION_TYPE_TIMESTAMP = 8;

    /**
     * Bit masks over the 9-bit control field built from the low bit of byte 12 and all of byte 13;
     * every is... test masks with these.
     */
    private final static int TCP_FLAG_FIN = 1;
    private final static int TCP_FLAG_SYN = 2;
    private final static int TCP_FLAG_RST = 4;
    private final static int TCP_FLAG_PSH = 8;
    private final static int TCP_FLAG_ACK = 16;
    
    /**
     * Returns a new array holding only the bytes after the TCP header; netData must start at the
     * TCP header, and pseudoIpHeader is not read.
     */
    public synchronized static byte[] parseTcpPayloadData(byte[] netData, byte[] pseudoIpHeader)
    {
        // The data offset is the upper nibble of byte 12 and counts 32-bit words, so 0x50 gives 5
        // words, which is 20 bytes.
        int dataOffset = ((int)netData[12] & 0xF0) >>  4;
        byte[] data;
        // Clamping to the array length keeps the payload size below from going negative when the
        // offset claims more header than was received, for example offset 15 (60 bytes) on a
        // 40-byte array gives an empty payload.
        int tcpHeaderLen = Math.min(dataOffset * 4, netData.length);
        
        byte[] options16bitPad = null;
        if (dataOffset > 5 && tcpHeaderLen > 20)
        {
            // TCP options
            options16bitPad = new byte[tcpHeaderLen - 20];
            System.arraycopy(netData, 20, options16bitPad, 0, options16bitPad.length);
        }

        data = new byte[netData.length-tcpHeaderLen];
        System.arraycopy(netData, tcpHeaderLen, data, 0, data.length);
        
        return data;
    }

    public synchronized static boolean isSyn(byte[] netData)
    {
        // Byte 12 contributes only its lowest bit (NS) as bit 8, and byte 13 gives the other eight
        // flags, so SYN is tested as bit 1 of this value.
        int controlBits = ((netData[12] & 0x01) << 8) | (netData[13] & 0xFF);
        return (controlBits & TCP_FLAG_SYN) > 0;
    }
    
    public synchronized static boolean isAck(byte[] netData)
    {
        int controlBits = ((netData[12] & 0x01) << 8) | (netData[13] & 0xFF);
        // A pure ACK means no payload with ACK set and neither RST nor FIN; a data segment
        // carrying ACK fails here and matches isData instead.
        return getPayloadLength(netData) == 0 && (controlBits & TCP_FLAG_ACK) > 0
            && (controlBits & TCP_FLAG_RST) == 0 && (controlBits & TCP_FLAG_FIN) == 0;
    }
    
    public synchronized static boolean isData(byte[] netData)
    {
        int controlBits = ((netData[12] & 0x01) << 8) | (netData[13] & 0xFF);
        // Payload length comes from getPayloadLength, so any byte past the declared header counts
        // as data.
        return getPayloadLength(netData) > 0 && (controlBits & TCP_FLAG_ACK) > 0;
    }
    
    public synchronized static boolean isRst(byte[] netData)
    {
        int controlBits = ((netData[12] & 0x01) << 8) | (netData[13] & 0xFF);
        return (controlBits & TCP_FLAG_RST) > 0;
    }
    
    public synchronized static boolean isFin(byte[] netData)
    {
        int controlBits = ((netData[12] & 0x01) << 8) | (netData[13] & 0xFF);
        return (controlBits & TCP_FLAG_FIN) > 0;
    }
    
    /**
     * Matches a segment that re-sends the one byte just before the next expected sequence number,
     * for example expected 1000, sequence 999 with a 1-byte payload; plain int subtraction keeps
     * this right across the 2^32 wrap.
     */
    public synchronized static boolean isKeepAlive(byte[] netData, int nextExpectedSeqNrFromDevice)
    {
        return (getSequenceNumber(netData) == nextExpectedSeqNrFromDevice-1
            && getPayloadLength(netData) == 1);
    }
    
    public synchronized static int getTcpDestPort(byte[] netData)
    {
        int destPort = ((int)netData[2] & 0xFF) << 8; 
        destPort |= (int)netData[3] & 0xFF;
        
        return destPort;
    }

    public synchronized static int getTcpSourcePort(byte[] netData)
    {
        int srcPort = ((int)netData[0] & 0xFF) << 8; 
        srcPort |= (int)netData[1] & 0xFF;
        
        return srcPort;
    }

    /**
     * Builds the SYN+ACK reply to an incoming SYN: ports swapped, our sequence number 0, and
     * acknowledgement of the peer's sequence plus one.
     */
    public synchronized static byte[] getSynAck(byte[] netData, byte[] pseudoIpHeader)
    {
        // The frame is sized to the incoming header's options, but those option bytes are left as
        // zero here, and the local opt array is not written into the frame.
        byte[] synAckFrame = new byte[20 + getOptions(netData).length];
        
        setWindowSize(1460, synAckFrame);
        // setHeaderLen must run before setFlags, because it assigns byte 12 outright while
        // setFlags only ORs bits into it.
        setHeaderLen(synAckFrame.length, synAckFrame);
        setFlags(TCP_FLAG_SYN | TCP_FLAG_ACK, synAckFrame);
        setSourcePort(getDestinationPort(netData), synAckFrame);
        setDestinationPort(getSourcePort(netData), synAckFrame);
        setSequenceNumber(0, synAckFrame);
        // The SYN itself uses one sequence number, so the ack is the peer's sequence number plus
        // one; int overflow wraps 0xFFFFFFFF to 0, which matches 32-bit TCP arithmetic.
        setAckNumber(getSequenceNumber(netData) + 1, synAckFrame);
        byte[] opt = new byte[] {2, 4, 5, (byte)180, 1, 3, 3, 0};
        
        // The pseudo header length field is set to the whole reply length, because the TCP
        // checksum is taken over the pseudo header followed by header and data.
        insertTcpCheckSum(synAckFrame, convertIncomingPseudoIpHeaderToOutgoing(pseudoIpHeader, synAckFrame.length));
        return synAckFrame;
    }

    
    /**
     * Builds a bare 20-byte ACK. The caller supplies both sequence counters, and this class keeps
     * no connection state.
     */
    public synchronized static byte[] getAck(byte[] netData, byte[] pseudoIpHeader,
                                        int ourSeqNr, int ourNextExpectedSeqNrFromDevice)
    {
        byte[] ackFrame = new byte[20];
        
        setWindowSize(1460, ackFrame);
        setHeaderLen(ackFrame.length, ackFrame);
        setFlags(TCP_FLAG_ACK, ackFrame);
        setSourcePort(getDestinationPort(netData), ackFrame);
        setDestinationPort(getSourcePort(netData), ackFrame);
        setSequenceNumber(ourSeqNr, ackFrame);
        setAckNumber(ourNextExpectedSeqNrFromDevice, ackFrame);
        
        insertTcpCheckSum(ackFrame, convertIncomingPseudoIpHeaderToOutgoing(pseudoIpHeader, ackFrame.length));
        return ackFrame;
    }

    
    /**
     * Same layout as getAck, with FIN added to close our side; the header length is given directly
     * as 20, which matches the array size.
     */
    public synchronized static byte[] getFinAck(byte[] netData, byte[] pseudoIpHeader,
                                        int ourSeqNr, int ourNextExpectedSeqNrFromDevice)
    {
        byte[] finAckFrame = new byte[20];
        
        setWindowSize(1460, finAckFrame);
        setHeaderLen(20, finAckFrame);
        setFlags(TCP_FLAG_FIN  | TCP_FLAG_ACK, finAckFrame);
        setSourcePort(getDestinationPort(netData), finAckFrame);
        setDestinationPort(getSourcePort(netData), finAckFrame);
        setSequenceNumber(ourSeqNr, finAckFrame);
        setAckNumber(ourNextExpectedSeqNrFromDevice, finAckFrame);
        
        insertTcpCheckSum(finAckFrame, convertIncomingPseudoIpHeaderToOutgoing(pseudoIpHeader, finAckFrame.length));
        return finAckFrame;
    }

    
    /**
     * Builds an RST without an incoming frame, so ports and addresses come from the arguments
     * instead of being swapped from netData.
     */
    public synchronized static byte[] getRst(int srcPort, byte[] destAddress, int destPort, byte[] srcAddress,
                                        int ourSeqNr, int ourNextExpectedSeqNrFromDevice)
    {
        byte[] rstFrame = new byte[20];
        
        setWindowSize(1460, rstFrame);
        setHeaderLen(rstFrame.length, rstFrame);
        setFlags(TCP_FLAG_RST, rstFrame);
        setSourcePort(srcPort, rstFrame);
        setDestinationPort(destPort, rstFrame);
        setSequenceNumber(ourSeqNr, rstFrame);
        setAckNumber(ourNextExpectedSeqNrFromDevice, rstFrame);
        
        // The addresses are passed to parsePseudoHeader in crossed order, and that method also
        // places its second argument first, so the pseudo header ends up as srcAddress then
        // destAddress.
        insertTcpCheckSum(rstFrame, parsePseudoHeader(destAddress, srcAddress, WlanIpPacketHandler.IP_PROTOCOL_TCP, rstFrame.length));
        return rstFrame;
    }

    /**
     * Convert incoming 12-byte pseudo-IP-header to outgoing.
     */
    private synchronized static byte[] convertIncomingPseudoIpHeaderToOutgoing(byte[] pseudoIpHeader, int dataLen)
    {
        byte[] pseudoIpHeaderOut = new byte[12];
        
        // Incoming bytes 4 to 7 become outgoing bytes 0 to 3 and the reverse, swapping the two
        // addresses so the checksum matches a reply sent back to the peer.
        pseudoIpHeaderOut[0] = pseudoIpHeader[4];
        pseudoIpHeaderOut[1] = pseudoIpHeader[5];
        pseudoIpHeaderOut[2] = pseudoIpHeader[6];
        pseudoIpHeaderOut[3] = pseudoIpHeader[7];
        pseudoIpHeaderOut[4] = pseudoIpHeader[0];
        pseudoIpHeaderOut[5] = pseudoIpHeader[1];
        pseudoIpHeaderOut[6] = pseudoIpHeader[2];
        pseudoIpHeaderOut[7] = pseudoIpHeader[3];
        pseudoIpHeaderOut[8] = 0;
        pseudoIpHeaderOut[9] = 6; // TCP
        // Length goes in big-endian order in the last two bytes, for example 28 gives 0x00 0x1C;
        // lengths above 65535 lose their upper bits.
        pseudoIpHeaderOut[10] = (byte)(0xff & (dataLen >> 8));
        pseudoIpHeaderOut[11] = (byte)(0xff & dataLen);
        
        return pseudoIpHeaderOut;
    }
    
    /**
     * Build a 12-byte pseudo-IP-header for checksum calculation.
     */
    public synchronized static byte[] parsePseudoHeader(byte[] srcAddress, byte[] destAddress, int tcp_protocol, int dataLen)
    {
        // The destAddress argument fills bytes 0 to 3 and srcAddress fills bytes 4 to 7; callers
        // must pass the addresses in the order that yields the sender-first layout they want.
        byte[] pseudoIpHeader = new byte[12];
        pseudoIpHeader[0] = destAddress[0];
        pseudoIpHeader[1] = destAddress[1];
        pseudoIpHeader[2] = destAddress[2];
        pseudoIpHeader[3] = destAddress[3];
        pseudoIpHeader[4] = srcAddress[0];
        pseudoIpHeader[5] = srcAddress[1];
        pseudoIpHeader[6] = srcAddress[2];
        pseudoIpHeader[7] = srcAddress[3];
        pseudoIpHeader[8] = 0;
        pseudoIpHeader[9] = (byte)tcp_protocol;
        pseudoIpHeader[10] = (byte)(0xff & (dataLen >> 8));
        pseudoIpHeader[11] = (byte)(0xff & dataLen);
        return pseudoIpHeader;
    }

    
    
    
    
    /**
     * This is not clamped the way parseTcpPayloadData is, so a data offset larger than the array
     * gives a negative length, which makes isAck and isData false.
     */
    private synchronized static int getPayloadLength(byte[] netData)
    {
        int dataOffset = ((int)netData[12] & 0xF0) >>  4;
        return netData.length-(dataOffset * 4);
    }

    
    
    
    /**
     * Builds an ACK+PSH segment carrying payload from explicit addresses, ports and counters; the
     * header is always 20 bytes with no options.
     */
    public synchronized static byte[] formatTcpDataFrame(byte[] payload, byte[] srcAddress, byte[] destAddress,
            int srcPort, int destPort, int seqNr, int ackNr)
    {
        byte[] dataFrame = new byte[20 + payload.length];
        
        setWindowSize(1460, dataFrame);
        setHeaderLen(20, dataFrame);
        setFlags(TCP_FLAG_ACK | TCP_FLAG_PSH, dataFrame);
        setSourcePort(srcPort, dataFrame);
        setDestinationPort(destPort, dataFrame);
        setSequenceNumber(seqNr, dataFrame);
        setAckNumber(ackNr, dataFrame);

        // The pseudo header puts the sender address first, then the receiver, then protocol 6 and
        // the full segment length.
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
        pseudoIpHeader[9] = 6; // TCP
        pseudoIpHeader[10] = (byte)(0xff & (dataFrame.length >> 8));
        pseudoIpHeader[11] = (byte)(0xff & dataFrame.length);
        
        // The payload must be copied in before the checksum, since the checksum covers the data
        // bytes too.
        System.arraycopy(payload, 0, dataFrame, 20, payload.length);

        insertTcpCheckSum(dataFrame, pseudoIpHeader);
        return dataFrame;
    }
    
    /**
     * Copies the option bytes between byte 20 and the declared header end; an offset of 5 or less
     * gives an empty array.
     */
    private synchronized static byte[] getOptions(byte[] netData)
    {
        int dataOffset = ((int)netData[12] & 0xF0) >>  4;
        // Example: offset 8 on a 60-byte array gives min(32, 60) - 20 = 12 option bytes.
        int optionsLen = Math.max(0, Math.min(dataOffset * 4, netData.length) - 20);
        byte[] options = new byte[optionsLen];
        System.arraycopy(netData, 20, options, 0, options.length);
        return options;
    }
    
    static synchronized void insertTcpCheckSum(byte[] dataFrame, byte[] pseudoIpHeader)
    {
        // The checksum field must be zero while the sum is taken, otherwise an old value in bytes
        // 16 and 17 would be summed into the new one.
        dataFrame[16] = 0;
        dataFrame[17] = 0;
        long checkSum = calculateTcpIpCheckSum(dataFrame, pseudoIpHeader);
        dataFrame[16] = (byte)(0xFF & (checkSum >> 8));
        dataFrame[17] = (byte)(0xFF & (checkSum));
    }
    
    public synchronized static int getSequenceNumber(byte[] netData)
    {
        // Big-endian 32-bit read; values of 2^31 and above come back negative as Java ints, which
        // still compare and add correctly modulo 2^32.
        int result = 
            (0xff & netData[4]) << 24
          | (0xff & netData[5]) << 16
          | (0xff & netData[6]) << 8
          | (0xff & netData[7]);

        return result;
    }
    
    public synchronized static int getAckNumber(byte[] netData)
    {
        int result = 
            (0xff & netData[8]) << 24
          | (0xff & netData[9]) << 16
          | (0xff & netData[10]) << 8
          | (0xff & netData[11]);

        return result;
    }
    
    private synchronized static int getSourcePort(byte[] netData)
    {
        return ((0xff & netData[0]) << 8)  |  (0xff & netData[1]);
    }
    
    private synchronized static int getDestinationPort(byte[] netData)
    {
        return ((0xff & netData[2]) << 8)  |  (0xff & netData[3]);
    }
    
    
    //Reserved 3 bits
    //NS (Nonce Sum): one flag
    //CWR (Congestion Window Reduced)
    //ECE
    //URG (Urgent)
    //ACK (Acknowledgment)
    //PSH (Push Function)
    //RST (Reset the connection)
    //SYN (Synchronize sequence numbers)
    //FIN (Finish; end of session)
    static synchronized void setFlags(int flags, byte[] frameData)
    {
        // ORs only bit 8 into the NS position of byte 12 and the low eight bits into byte 13,
        // leaving the data offset intact; flags already set stay set, so callers start from a
        // zeroed frame.
        frameData[12] |= (byte)(1 & (flags >> 8));
        frameData[13] |= (byte)( 0xFF & flags);
    }
 
    private synchronized static void setWindowSize(int windowSize, byte[] frameData)
    {
        frameData[14] = (byte)(0xFF & (windowSize >> 8));
        frameData[15] = (byte)(0xFF & windowSize);
    }
 
    // Bits 96-99: Data Offset
    static synchronized void setHeaderLen(int frameLen, byte[] frameData)
    {
        // Writes frameLen / 4 as the data offset nibble and clears the rest of byte 12, including
        // NS. Only lengths up to 60 fit: 20 gives 0x50, while 64 gives 16 << 4 = 0x100, and the
        // mask turns that into 0.
        frameData[12] = (byte)(0xF0 & ((frameLen / 4) << 4));
    }
    
    /**
     * Writes options starting right after the fixed 20-byte header; the frame must have room for
     * them.
     */
    static synchronized void setOptions(byte[] options, byte[] frameData)
    {
        for (int i=0; i<options.length; i++)
        {
            frameData[20 + i] = options[i];
        }
    }

    /**
     * Big-endian store of all 32 bits; a negative int writes its two's-complement bytes, which is
     * the unsigned sequence number.
     */
    private synchronized static void setSequenceNumber(int sequenceNr, byte[] frameData)
    {
        frameData[4] = (byte)((sequenceNr >> 24) & 0xFF);
        frameData[5] = (byte)((sequenceNr >> 16) & 0xFF);
        frameData[6] = (byte)((sequenceNr >> 8) & 0xFF);
        frameData[7] = (byte)(sequenceNr & 0xFF);
    }
    
    private synchronized static void setAckNumber(int ackNumber, byte[] frameData)
    {
        frameData[8] = (byte)((ackNumber >> 24) & 0xFF);
        frameData[9] = (byte)((ackNumber >> 16) & 0xFF);
        frameData[10] = (byte)((ackNumber >> 8) & 0xFF);
        frameData[11] = (byte)(ackNumber & 0xFF);
    }
    
    private synchronized static void setSourcePort(int portNr, byte[] frameData)
    {
        frameData[0] = (byte)((portNr >> 8) & 0xFF);
        frameData[1] = (byte)(portNr & 0xFF);
    }
    
    private synchronized static void setDestinationPort(int portNr, byte[] frameData)
    {
        frameData[2] = (byte)((portNr >> 8) & 0xFF);
        frameData[3] = (byte)(portNr & 0xFF);
    }


    /**
     * Computes the 16-bit Internet checksum over the pseudo header, when one is given, followed by
     * the segment. The TCP and UDP inserters both use this, and it is not synchronized.
     */
    public static int calculateTcpIpCheckSum(byte[] dataBuffer, byte[] pseudoIpHeader)
    {
        byte[] tcpDataBuffer;
        
        // With a pseudo header the two arrays are joined into one buffer so a single loop can sum
        // across the boundary between them.
        if (pseudoIpHeader != null)
        {
            tcpDataBuffer = new byte[pseudoIpHeader.length + dataBuffer.length];
            System.arraycopy(pseudoIpHeader, 0, tcpDataBuffer, 0, pseudoIpHeader.length);
            System.arraycopy(dataBuffer, 0, tcpDataBuffer, pseudoIpHeader.length, dataBuffer.length);
        }
        else
        {
            tcpDataBuffer = new byte[dataBuffer.length];
            System.arraycopy(dataBuffer, 0, tcpDataBuffer, 0, dataBuffer.length);
        }

        // One's complement sum of 16-bit words, carries folded back in
        int sum = 0;
        int i = 0;
        // The last valid index for a 16-bit pair is length - 2, so the loop stops before a
        // trailing odd byte, which is handled after it.
        int tdLen = i + tcpDataBuffer.length-1;
        
        while (i < tdLen)
        {
            // Each step adds one big-endian 16-bit word, for example bytes 0x12 and 0x34 add
            // 0x1234.
            sum += ((0xff00 & (tcpDataBuffer[i] << 8)) | (0xff & tcpDataBuffer[i+1]));
            // Folds the carry back into the low 16 bits after every word, so the int never grows
            // large; for example 0x1234 + 0xF000 = 0x10234 folds to 0x0234 + 1 = 0x0235.
            if ((sum & 0xffff0000) > 0)
            {
                sum = (sum + (sum >> 16)) & 0x0000ffff;
            }
            i += 2;
        }
        
        // An odd trailing byte is summed as the high half of a word whose low half is zero, so
        // 0xAB adds 0xAB00.
        if (((tcpDataBuffer.length) & 1) == 1)
        {
            sum += (0xff00 & (tcpDataBuffer[i] << 8));
            if ((sum & 0xffff0000) > 0)
            {
                sum = (sum + (sum >> 16)) & 0x0000ffff;
            }
        }

        // The result is the one's complement of the folded sum, kept to 16 bits.
        return (~sum) & 0x0000ffff;
    }


    
    
    /**
     * Parses dotted decimal text into four bytes in order. Fewer than four tokens leaves the
     * remaining bytes at zero, and each accepted token advances i, so a fifth in-range token
     * indexes past the array.
     */
    public synchronized static byte[] convertIpAddress(String ipAddress)
    {
        StringTokenizer st = new StringTokenizer(ipAddress, ".", false);
        byte[] ipAddr = new byte[4];
        
        int i = 0;
        while (st.hasMoreTokens())
        {
            String tokenVal = st.nextToken();
            try
            {
                int tokenInt = Integer.parseInt(tokenVal, 10);
                
                // Values are kept to 0..255 before the narrowing cast, so 300 is rejected instead
                // of being stored as 44.
                if (tokenInt >= 0 && tokenInt <= 255)
                {
                    ipAddr[i] = (byte)tokenInt;
                    i++;
                }
                else
                {
                    throw new IllegalArgumentException("Illegal value '"+tokenInt+"' at byte "+(i+1)+" in the IP address.");
                }
            }
            catch (NumberFormatException ex)
            {
                throw new IllegalArgumentException("Illegal value '"+tokenVal+"' at token "+(i+1)+" in the IP address.");
            }
        }
        return ipAddr;
    }

    /**
     * Masking with 0xFF turns signed bytes back into 0..255, so (byte)0xC0 prints as 192 and not
     * as -64.
     */
    public synchronized static String convertIpAddress(byte[] ipAddress)
    {
        return ""+(0xFF & ipAddress[0])+"."+(0xFF & ipAddress[1])+"."+(0xFF & ipAddress[2])+"."+(0xFF & ipAddress[3]);
    }


    
    /**
     * Decodes each fixed header field for logging, sends the text to WlanIpPacketHandler.print and
     * also returns it.
     */
    public synchronized static String printOutTcpFrame(byte[] tcpFrame, int baseSeqNr)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("------\nTCP frame: "+HexUtils.convert(tcpFrame)+"\n");
        
        int sourcePort = ((int)tcpFrame[0] & 0xFF) << 8; 
        sourcePort |= (int)tcpFrame[1] & 0xFF;
        
        int destPort = ((int)tcpFrame[2] & 0xFF) << 8; 
        destPort |= (int)tcpFrame[3] & 0xFF;
        
        int seqNumber =
            (0xff & tcpFrame[4]) << 24
          | (0xff & tcpFrame[5]) << 16
          | (0xff & tcpFrame[6]) << 8
          | (0xff & tcpFrame[7]);

        int ackNumber =
            (0xff & tcpFrame[8]) << 24
          | (0xff & tcpFrame[9]) << 16
          | (0xff & tcpFrame[10]) << 8
          | (0xff & tcpFrame[11]);

        int dataOffset = ((int)tcpFrame[12] & 0xF0) >>  4;
        int controlFlags = ((int)tcpFrame[12] & 0x01) << 8 | (0xFF & (int)tcpFrame[13]);
        int windowSize = ((int)tcpFrame[14] & 0xFF) << 8 | (0xFF & (int)tcpFrame[15]);
        int checkSum = ((int)tcpFrame[16] & 0xFF) << 8 | (0xFF & (int)tcpFrame[17]);
        int urgentPointers = ((int)tcpFrame[18] & 0xFF) << 8 | (0xFF & (int)tcpFrame[19]);
        
        buf.append("  sourcePort: "+sourcePort+"\n");
        buf.append("  destPort: "+destPort+"\n");
        // With a nonzero base, the sequence is also shown relative to it, for example 1005 against
        // base 1000 prints rel: 5; a base of 0 turns this off.
        buf.append("  seqNumber: "+seqNumber+(baseSeqNr == 0 ? "" : ", rel: "+(seqNumber-baseSeqNr)) + "\n");
        buf.append("  ackNumber: "+ackNumber+"\n");
        buf.append("  dataOffset: "+dataOffset+"\n");
        buf.append("  controlFlags: "+controlFlags+"\n");
        buf.append("\tNS:  "+((controlFlags & 0x100) > 0 ? "1" : "0") + "\n");
        buf.append("\tCWR: "+((controlFlags & 0x80) > 0 ? "1" : "0") + "\n");
        buf.append("\tECE: "+((controlFlags & 0x40) > 0 ? "1" : "0") + "\n");
        buf.append("\tURG: "+((controlFlags & 0x20) > 0 ? "1" : "0") + "\n");
        buf.append("\tACK: "+((controlFlags & 0x10) > 0 ? "1" : "0") + "\n");
        buf.append("\tPSH: "+((controlFlags & 0x08) > 0 ? "1" : "0") + "\n");
        buf.append("\tRST: "+((controlFlags & 0x04) > 0 ? "1" : "0") + "\n");
        buf.append("\tSYN: "+((controlFlags & 0x02) > 0 ? "1" : "0") + "\n");
        buf.append("\tFIN: "+((controlFlags & 0x01) > 0 ? "1" : "0") + "\n");
        buf.append("  windowSize: "+windowSize+"\n");
        buf.append("  checkSum: "+checkSum+"\n");
        buf.append("  urgentPointers: "+urgentPointers+"\n");
        
        // Options exist only when the offset exceeds 5 words; the length is clamped to what the
        // array actually holds.
        if (dataOffset > 5)
        {
            // TCP options
            byte[] options16bitPad = new byte[Math.max(0, Math.min(dataOffset * 4, tcpFrame.length) - 20)];
            buf.append("  options len: "+options16bitPad.length+"\n");
            buf.append("  frame len: "+tcpFrame.length+"\n");
            
            System.arraycopy(tcpFrame, 20, options16bitPad, 0, options16bitPad.length);
            buf.append("  options (hex): "+HexUtils.convert(options16bitPad)+"\n");
        }

        // The data length is not clamped here, so a truncated header shows up as a negative
        // datalen.
        buf.append("  datalen: "+(tcpFrame.length - dataOffset * 4)+"\n");
        
        buf.append("-------\n");
        
        WlanIpPacketHandler.print(buf.toString());
        return buf.toString();
    }


    /**
     * Copies the four bytes at offsets 20 to 23 of the given array.
     */
    public synchronized static byte[] getSrcAddress(byte[] netData)
    {
        byte[] addr = new byte[4];
        System.arraycopy(netData, 20, addr, 0, addr.length);
        return addr;
    }

    /**
     * Copies the four bytes at offsets 24 to 27 of the given array.
     */
    public synchronized static byte[] getDestAddress(byte[] netData)
    {
        byte[] addr = new byte[4];
        System.arraycopy(netData, 24, addr, 0, addr.length);
        return addr;
    }
    
    public static String getSrcAddressAsString(byte[] netData)
    {
        return WlanHotspotTcpUtil.convertIpAddress(getSrcAddress(netData));
    }

    public static String getDestAddressAsString(byte[] netData)
    {
        return WlanHotspotTcpUtil.convertIpAddress(getDestAddress(netData));
    }

    /**
     * Returns everything after a fixed start offset, chosen from the low nibble of byte 8 of the
     * given array.
     */
    public synchronized static byte[] getIpPayload(byte[] netData)
    {
        byte[] payload = null;
        
        int ihl = netData[8] & 0x0F;
        
        // A nibble above 5 moves the start from 28 to 32, four bytes further; the array must be at
        // least that long.
        if (ihl > 5)
        {
            payload = new byte[netData.length - 32];
            System.arraycopy(netData, 32, payload, 0, payload.length);
        }
        else
        {
            payload = new byte[netData.length-28];
            System.arraycopy(netData, 28, payload, 0, payload.length);
        }
        
        return payload;
    }

    
}
