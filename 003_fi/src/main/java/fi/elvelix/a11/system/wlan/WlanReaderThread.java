/*
 * Runs a polling loop that drains the WLAN input stream, appends the bytes to m_rxBuffer, and
 * splits that buffer into frames that it passes to IWlanDataHandler. On each pass the code first
 * classifies the head of the buffer by its first one or two bytes. The switch then tries to take
 * one complete frame of that type. A complete frame is passed to the handler, cut from the front
 * of m_rxBuffer, and the state returns to RECEIVING_NOTHING. An incomplete frame keeps its state,
 * so later passes retry once more bytes have arrived. Plain-text module messages are gathered
 * across passes in m_wholeRxPackage until a line end or escape byte, and stopReading ends the loop
 * from another thread.
 */
package fi.elvelix.a11.system.wlan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.logging.Log;

/**
 * Class to read module data.
 */
class WlanReaderThread extends Thread {
    /**
     * Values for m_receivingDataType, which names the frame kind waiting at the start of
     * m_rxBuffer.
     */
    private static final int RECEIVING_NOTHING = 0;
    private static final int RECEIVING_HTTP_DATA_BLOCK = 2;
    private static final int RECEIVING_TCP_DATA_BLOCK = 3;
    private static final int RECEIVING_DATA_CHUNK_RESPONSE = 4;
    private static final int RECEIVING_IP_PACKET = 5;
    private static final int RECEIVING_BINARY_CHUNK_RESPONSE = 6;

    /**
     * Pause in ms after each pass. The shorter values apply while a detected frame is still
     * incomplete, and the default is restored once a frame has been consumed.
     */
    private static final int SLEEP_TIME_MS_DATA_CHUNK = 10;
    private static final int SLEEP_TIME_MS_HTTP  = 10;
    private static final int SLEEP_TIME_MS_TCP  = 10;
    private static final int SLEEP_TIME_MS_IP   = 5;
    private static final int SLEEP_TIME_MS_DEFAULT  = 20;

    /**
     * Received bytes that have not been consumed yet. This class never edits the array in place;
     * it replaces it with a new array on each append or removal.
     */
    byte [] m_rxBuffer;
    static final int WHOLE_RX_PACKAGE_SIZE = 2080;
    /**
     * Holds the current module message across loop passes. The 2080 bytes fit up to 2078 data
     * bytes plus the CR LF that flushWholeModuleMessage appends.
     */
    private byte [] m_wholeRxPackage = new byte[WHOLE_RX_PACKAGE_SIZE];

    /**
     * Number of bytes used in m_wholeRxPackage. A non-zero value between passes means a module
     * message has started but its line end has not arrived yet.
     */
    private int m_wholeRxPackageCounter = 0;
    /**
     * Frame-type state, kept across passes so that a frame split over several reads is finished
     * under the same type.
     */
    private int m_receivingDataType;

    private IWlanDataHandler m_dataHandler;
    private InputStream m_wlanInStream;

    private Log m_log;

    // jotta lukusyklin voi lopettaa
    private volatile boolean m_running = false;
    
    
    /**
     * EMPTY_BYTE_ARRAY means "no bytes". KILO_BYTE_ARRAY is the 1024-byte read buffer whose
     * contents are copied into payload after each read.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    private static final byte[] KILO_BYTE_ARRAY = new byte[1024];
    
    WlanReaderThread(IWlanDataHandler handler, Log log, InputStream wlanInputStream) {
        m_dataHandler = handler;
        m_log = log;
        m_wlanInStream = wlanInputStream;
    }

    @Override
    public void run() {
        m_log.trace("[WLAN] WLAN reader Thread started!");
        // The flag is set here, at the start of run, so a stopReading call made before the thread
        // starts does not prevent the loop from running.
        m_running = true;

        byte[] rx = null;
        int rxLen;

        m_rxBuffer = EMPTY_BYTE_ARRAY;
        m_receivingDataType = RECEIVING_NOTHING;

        int sleepTime = SLEEP_TIME_MS_DEFAULT;
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        
        // Main read loop
        while (m_running) {
            try {
                // If data found
            	rx = EMPTY_BYTE_ARRAY;
            	rxLen = 0;
                // available() is polled so the loop does not block in read. Everything currently
                // available is drained into payload in reads of up to 1024 bytes.
                if (m_wlanInStream.available() > 0 ) { // Read wlan buffer
                	payload.reset();
                	while (m_wlanInStream.available() > 0) {
                		byte[] buffer = KILO_BYTE_ARRAY;
                        rxLen = m_wlanInStream.read(buffer);
                        if (rxLen > 0) {
                            payload.write(buffer, 0, rxLen);
                        }
                	}
                    rx = payload.toByteArray();
                }
                
                // If freshly read bytes found
                if (rx.length > 0) {
                    // Add freshly read bytes to rxBuffer
                	baos.reset();
                    // Concatenates the leftover bytes with the new ones. For example, 3 unconsumed
                    // bytes plus 10 freshly read bytes give a 13-byte m_rxBuffer.
                    baos.write(m_rxBuffer);
                    baos.write(rx);
                    m_rxBuffer = baos.toByteArray();
                }

                // If rxBuffer has bytes, try to process data
                if (m_rxBuffer.length > 0) {

                    // If receiving data-type hasn't been identified yet
                    if (m_receivingDataType == RECEIVING_NOTHING) {

                        // Check if a "data chunk response" is starting
                        if (m_rxBuffer.length >= 2 
                                && dataChunkResponseDetected(m_rxBuffer)) {
                            // Each minimum length ensures that the detector only reads indices
                            // that exist. A buffer that is too short falls through and waits for
                            // more bytes. ESC followed by 0x4f or 0x46 is a two-byte data chunk
                            // response.
                            m_receivingDataType = RECEIVING_DATA_CHUNK_RESPONSE;
                            sleepTime = SLEEP_TIME_MS_DATA_CHUNK;
                        } 
                        // Check if a "binary chunk response" is starting
                        else if (m_rxBuffer.length >= 1 
                                && binaryChunkResponseDetected(m_rxBuffer)) {
                            // A leading 0xA5 byte starts a binary chunk, which has an 8-byte
                            // header containing a length field.
                            m_receivingDataType = RECEIVING_BINARY_CHUNK_RESPONSE;
                            sleepTime = SLEEP_TIME_MS_DATA_CHUNK;
                        }
                        // Check if a HTTP-data is starting
                        else if (m_rxBuffer.length >= 7 
                                && httpDataStartDetected(m_rxBuffer)) {
                            // Seven bytes are required because the size field read in the switch
                            // lies at indices 3 to 6.
                            m_receivingDataType = RECEIVING_HTTP_DATA_BLOCK;
                            sleepTime = SLEEP_TIME_MS_HTTP;
                        }
                        // Check if a TCP-data is starting
                        else if (m_rxBuffer.length >= 7 
                                && tcpDataStartDetected(m_rxBuffer)) {
                            m_receivingDataType = RECEIVING_TCP_DATA_BLOCK;
                            sleepTime = SLEEP_TIME_MS_TCP;
                        }
                        // Check if a IP-data is starting
                        else if (m_rxBuffer.length >= 8 
                                && ipPacketStartDetected(m_rxBuffer)) {
                            // IP frames need eight bytes before detection, matching the 8-byte
                            // header that searchAndProcessWholeIpPacket counts.
                            m_receivingDataType = RECEIVING_IP_PACKET;
                            sleepTime = SLEEP_TIME_MS_IP;
                        }
                        // Check if a module message is starting
                        // Should be the last one in this if-chain to avoid false positives
                        else if (m_rxBuffer.length >= 2	
                                && moduleMessageStartDetected(m_rxBuffer)) {
                            // A module message sets no state; the message is consumed immediately.
                            // The call stores its bytes in m_wholeRxPackage and returns how many
                            // it took. m_receivingDataType therefore stays RECEIVING_NOTHING, and
                            // the switch below falls to its default.
                            int readBytes = searchAndProcessWholeModuleMessage(m_rxBuffer);

                            if (readBytes > 0) { // ...found!
                                removeReadDataFromRxBuffer(readBytes); 
                                m_receivingDataType = RECEIVING_NOTHING;
                            }
                            // if nothing were found, it could mean more data is on the way
                            // and should not fall in the false positives

                            // default "receiving nothing" sleep time
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        }
                        // An escape of unknown type: drop the escape byte so later data is read
                        else if (m_rxBuffer.length >= 2 && m_rxBuffer[0] == 0x1b
                                && "OFKGHZR".indexOf(m_rxBuffer[1]) < 0) {
                            // The string lists, as characters, the second bytes that the branches
                            // above recognise. Any other byte after ESC causes the ESC to be
                            // dropped, so the remaining bytes can be parsed as module text. A lone
                            // ESC at the end of the buffer is kept until its next byte arrives.
                            removeReadDataFromRxBuffer(1);
                        }
                    }
                    // ...go on and try to read more data:

                    switch (m_receivingDataType) {

                    case RECEIVING_HTTP_DATA_BLOCK:
                        // The parsed size counts only the body. The search method adds the header
                        // length and returns 0 until that many bytes are buffered, so the state
                        // stays HTTP for the next pass.
                        int httpDataLength = detectHttpOrTcpOrIpPacketSize(m_rxBuffer);
                        int wholeHttpTransferedReadSize =  searchAndProcessWholeHttpDataBlock(m_rxBuffer, httpDataLength);
                        if (wholeHttpTransferedReadSize > 0) { // ...found!
                            removeReadDataFromRxBuffer(wholeHttpTransferedReadSize); 
                            m_receivingDataType = RECEIVING_NOTHING;
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        } break;

                    case RECEIVING_TCP_DATA_BLOCK:
                        int tcpDataLength = detectHttpOrTcpOrIpPacketSize(m_rxBuffer);
                        int wholeTcpTransferedReadSize =  searchAndProcessWholeTcpDataBlock(m_rxBuffer, tcpDataLength);
                        if (wholeTcpTransferedReadSize > 0) { // ...found!
                            removeReadDataFromRxBuffer(wholeTcpTransferedReadSize); 
                            m_receivingDataType = RECEIVING_NOTHING;
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        } break;
  
                    case RECEIVING_DATA_CHUNK_RESPONSE:
                        // A data chunk response is always exactly two bytes, so it completes in
                        // the same pass in which it was detected.
                        int wholeDataChunkTransferedReadSize =  searchAndProcessWholeDataChunkResponse(m_rxBuffer);
                        if (wholeDataChunkTransferedReadSize > 0) { // ...found!
                            removeReadDataFromRxBuffer(wholeDataChunkTransferedReadSize); 
                            m_receivingDataType = RECEIVING_NOTHING;
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        } break;

                    case RECEIVING_BINARY_CHUNK_RESPONSE:
                        // Returns 0 until the header and the whole body given by its length field
                        // are buffered.
                        int wholeBinaryChunkTransferedReadSize =  searchAndProcessWholeBinaryChunkResponse(m_rxBuffer);
                        if (wholeBinaryChunkTransferedReadSize > 0) { // ...found!
                            removeReadDataFromRxBuffer(wholeBinaryChunkTransferedReadSize); 
                            m_receivingDataType = RECEIVING_NOTHING;
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        } break;

                    case RECEIVING_IP_PACKET: 
                        // As with HTTP and TCP, the size is parsed again on every pass until the
                        // whole packet has arrived.
                        int ipPacketLength = detectHttpOrTcpOrIpPacketSize(m_rxBuffer);
                        int wholeIpPacketTransferedReadSize =  searchAndProcessWholeIpPacket(m_rxBuffer, ipPacketLength);
                        if (wholeIpPacketTransferedReadSize > 0) { // ..found!
                            removeReadDataFromRxBuffer(wholeIpPacketTransferedReadSize); 
                            m_receivingDataType = RECEIVING_NOTHING;
                            sleepTime = SLEEP_TIME_MS_DEFAULT;
                        } break;

                    // Reached for RECEIVING_NOTHING, whether after a module message was consumed
                    // or while no frame type has matched yet.
                    default: 
                        m_receivingDataType = RECEIVING_NOTHING;
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a size field that is not four decimal digits, discards all
                // buffered bytes and restarts detection. A partial module message already stored
                // in m_wholeRxPackage is kept.
                e.printStackTrace();
                m_rxBuffer = EMPTY_BYTE_ARRAY;
                m_receivingDataType = RECEIVING_NOTHING;
                sleepTime = SLEEP_TIME_MS_DEFAULT;
            }

            try {
                // An interrupt during the sleep ends the loop, just as stopReading does, but
                // leaves m_running unchanged.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {				
                e.printStackTrace();
                break;
            }	
        }
    }

    private static boolean dataChunkResponseDetected(byte[] rxBuffer) {
        // The caller has already checked that at least two bytes are present.
        return rxBuffer[0] == 0x1b && (rxBuffer[1] == 0x4f || rxBuffer[1] == 0x46);
    }

    private static boolean binaryChunkResponseDetected(byte[] rxBuffer) {
        return rxBuffer[0] == (byte) 0xA5;
    }

    /**
     * Parses a 4-digit ASCII decimal size field; for example, the bytes '0','2','5','6' give 256.
     * When the second byte is 0x47, the field is at indices 7 to 10; for 0x52 and every other type
     * it is at indices 3 to 6. Non-digit bytes throw NumberFormatException, which run catches.
     */
    int detectHttpOrTcpOrIpPacketSize(byte[] rxBuffer) {
        int respondedSize = 0;
        // get responded size
        if (rxBuffer[1] == 0x47) { 
            // from any chunk else than HTTP response header
            respondedSize = Integer.parseInt(new String(new byte[] {
                    rxBuffer[7], 
                    rxBuffer[8], 
                    rxBuffer[9], 
            rxBuffer[10]}));
        } 
        else if (rxBuffer[1] == 0x52) {
            // from IP datagram sent ok response
            respondedSize = Integer.parseInt(new String(
                    new byte[] { rxBuffer[3], rxBuffer[4], rxBuffer[5], rxBuffer[6] }));
        }
        else {
            // from TCP or HTTP response header
            respondedSize = Integer.parseInt(new String(new byte[] {
                    rxBuffer[3], 
                    rxBuffer[4], 
                    rxBuffer[5], 
            rxBuffer[6]}));
        }
        return respondedSize;
    }

    /**
     * Remove read bytes from m_rxBuffer so there would be just the next unread
     * 
     * @param bytesToRemove	how many from beginning of m_rxBuffer. 
     */
    void removeReadDataFromRxBuffer(int bytesToRemove) {
        // Precondition: bytesToRemove is between 0 and the buffer length. Removing every byte
        // leaves an empty array, which run treats as "nothing to process".
        byte [] newBuffer = new byte[m_rxBuffer.length - bytesToRemove];
        System.arraycopy(m_rxBuffer, bytesToRemove, newBuffer, 0, newBuffer.length);
        m_rxBuffer = newBuffer;
    }

    int searchAndProcessWholeDataChunkResponse(byte[] rxBuffer) {
        // Returns the number of bytes consumed: 2 on a match, or 0 otherwise. The caller removes
        // that many bytes from m_rxBuffer.
        if (rxBuffer[0] == 0x1b 
                && (rxBuffer[1] == 0x4f || rxBuffer[1] == 0x46) ){
            byte[] allDataChunkResponse = new byte[2];
            System.arraycopy(rxBuffer, 0, allDataChunkResponse, 0, allDataChunkResponse.length);
            m_dataHandler.handleDataChunkResponse(allDataChunkResponse);
            return allDataChunkResponse.length;
        }
        return 0; // not found
    }

    int searchAndProcessWholeBinaryChunkResponse(byte[] rxBuffer) {
        if (rxBuffer[0] == (byte) 0xA5) {
            // The size field cannot be read until the whole 8-byte header is buffered, so
            // returning 0 tells run to wait.
            if (rxBuffer.length < 8) {
                return 0; // not yet found
            }
            // little-endian 16-bit payload size in bytes 5..6
            int binaryDataChunkSize = ((rxBuffer[6] & 0xff) << 8) | (rxBuffer[5] & 0xff); 
            if (rxBuffer.length < 8 + binaryDataChunkSize) {
                return 0; // not yet found
            }
            byte[] allBinaryChunkResponseData = new byte[8 + binaryDataChunkSize];
            System.arraycopy(rxBuffer, 0, allBinaryChunkResponseData, 0, allBinaryChunkResponseData.length);
            m_dataHandler.handleBinaryChunkResponse(allBinaryChunkResponseData);
            return allBinaryChunkResponseData.length;
        }
        return 0; // not found
    }

    int searchAndProcessWholeIpPacket(byte[] rxBuffer, int readSize) {
        // The whole packet is readSize plus an 8-byte header; for example, a size of 100 needs 108
        // buffered bytes. Any bytes beyond that stay in m_rxBuffer for the next frame.
        if (rxBuffer.length < readSize + 8) {
            return 0;	// not yet found
        }
        else {
            // When the buffer holds exactly one packet, it is passed on without copying, so the
            // handler receives the m_rxBuffer array itself.
            if (rxBuffer.length == readSize + 8) {
                m_dataHandler.handleIpPacket(rxBuffer);
                return rxBuffer.length;
            }
            byte[] allIpPacketData = new byte[readSize + 8];
            System.arraycopy(rxBuffer, 0, allIpPacketData, 0, allIpPacketData.length);
            m_dataHandler.handleIpPacket(allIpPacketData);
            return allIpPacketData.length;
        }
    }

    int searchAndProcessWholeTcpDataBlock(byte[] rxBuffer, int readSize) {
        // TCP frames carry a 7-byte header before the body; for example, a size of 50 needs 57
        // bytes.
        if (rxBuffer.length < readSize + 7) {
            return 0;	// not yet found
        }
        else {
            if (rxBuffer.length == readSize + 7) {
                m_dataHandler.handleTcpDataBlock(rxBuffer);
                return rxBuffer.length;
            }
            byte[] allHttpData = new byte[readSize + 7];
            System.arraycopy(rxBuffer, 0, allHttpData, 0, allHttpData.length);
            m_dataHandler.handleTcpDataBlock(allHttpData);
            return allHttpData.length;
        }
    }

    int searchAndProcessWholeHttpDataBlock(byte[] rxBuffer, int readSize) {
        // The header length is 7, or 11 when the second byte is 0x47, because in that case the
        // size field sits at indices 7 to 10. For example, a size of 40 with 0x47 needs 51 bytes.
        int headerGadgetLength = 7;

        // Get rid of prefix in the "live data" responses
        if (rxBuffer[1] == 0x47) { 
            // from any chunk else than HTTP response header
            headerGadgetLength = 7+4;
        }

        if (rxBuffer.length < readSize + headerGadgetLength) {
            return 0;	// not yet found
        }
        else {
            if (rxBuffer.length == readSize + headerGadgetLength) {
                m_dataHandler.handleHttpDataBlock(rxBuffer);
                return rxBuffer.length;
            }
            byte[] allHttpData = new byte[readSize + headerGadgetLength];
            System.arraycopy(rxBuffer, 0, allHttpData, 0, allHttpData.length);
            m_dataHandler.handleHttpDataBlock(allHttpData);
            return allHttpData.length;
        }
    }

    int searchAndProcessWholeModuleMessage(byte[] rxBuffer) {
        // Scans from the start of the buffer, copying message bytes into m_wholeRxPackage, and
        // returns how many buffer bytes were consumed. A return equal to the buffer length without
        // a terminator means the message continues in later data.
        int scanPos = 0;

        // Process the rx buffer
        for (; scanPos < rxBuffer.length; scanPos++) {
            // CR or LF ends a non-empty message and is consumed with it. With a CR LF pair, the
            // message ends at CR, and on the next call the LF is skipped as an empty line.
            if (rxBuffer[scanPos] == 0x0d
                    || rxBuffer[scanPos] == 0x0a) {
                if (m_wholeRxPackageCounter > 0) {
                    flushWholeModuleMessage();
                    // count the terminating byte because it's not counted otherwise!
                    return scanPos + 1;
                }
                // empty messages, ignore
            }
            else if (rxBuffer[scanPos] == 0x1b) { // 27 = escape
                // ESC also ends a message but is not consumed, so the next pass can detect the
                // frame that it starts.
                if (m_wholeRxPackageCounter > 0) {
                    flushWholeModuleMessage();
                }
                // leave the escape byte for the next data block
                return scanPos;
            }
            else {
                // Flushing at 2078 stored bytes leaves room for the two bytes the flush appends,
                // so an overlong line is delivered as several messages.
                if (m_wholeRxPackageCounter >= WHOLE_RX_PACKAGE_SIZE - 2) {
                    flushWholeModuleMessage();
                }
                m_wholeRxPackage[m_wholeRxPackageCounter] = rxBuffer[scanPos];
                m_wholeRxPackageCounter++;							
            }
        }
        return scanPos;
    }

    private void flushWholeModuleMessage() {
        // append <cr><lf> to the message for the handler
        m_wholeRxPackage[m_wholeRxPackageCounter++] = (byte) 0x0D;
        m_wholeRxPackage[m_wholeRxPackageCounter++] = (byte) 0x0A;

        // The handler receives the shared array plus a length and must use only that many bytes.
        // After the counter is reset, the next message overwrites the same array.
        m_dataHandler.handleModuleMessage(m_wholeRxPackage, m_wholeRxPackageCounter);
        m_wholeRxPackageCounter = 0;
    }

    static boolean tcpDataStartDetected(byte[] rxBuf) {
        // Each detector reads rxBuf[0] and rxBuf[1], so callers check the buffer length before
        // calling it.
        return rxBuf[0] == 0x1b && rxBuf[1] == 0x5a;
    }

    static boolean ipPacketStartDetected(byte[] rxBuf) {
        return rxBuf[0] == 0x1b && rxBuf[1] == 0x52;
    }

    static boolean httpDataStartDetected(byte[] rxBuf) {
        return rxBuf[0] == 0x1b && (rxBuf[1] == 0x4b || rxBuf[1] == 0x47 || rxBuf[1] == 0x48);
    }

    static boolean moduleMessageStartDetected(byte[] rxBuf) {
        // Any first byte other than ESC counts as module text, including CR or LF.
        return rxBuf[0] != 0x1b;
    }

    public void stopReading() {
        // Only clears the flag. Because the field is volatile, the loop sees the change at its
        // next check, which comes after the current pass and sleep.
        m_running = false;
    }

    public boolean isRunning() {
        return m_running;
    }

}
