/*
 * Sends framed commands over a serial port and returns the device's reply. sendCmd opens the port
 * lazily through openSerial, which starts the response reader and sends a reset frame. Each
 * attempt wraps the payload with formatCommand, hands it to the reader, waits on the reader's
 * monitor for up to READ_TIMEOUT ms, then checks the reply frame and extracts its data. A static
 * reservation flag guarded by SEND_LOCK allows one send at a time across all instances, and failed
 * attempts are retried up to MAX_ATTEMPTS times with the repeat flag set.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.bluepoint.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.CommConnection;

import org.apache.commons.logging.Log;

public class SerialSender implements ISerialSender{
    
    static final int CRC_STATUS_CHECK_RESULT_OK = 1;
    static final int SEND_RESULT_OK = 0;
    static final int SEND_RESULT_FAILED_CRC = 1;
    static final int SEND_RESULT_FAILED_STATUS = 2;
    static final int SEND_RESULT_FAILED_STATUS_NO_RETRY = 3;
    static final int SEND_RESULT_FAILED_OTHER = 4;
    /**
     * Milliseconds that each attempt in sendCmd waits on the reader's monitor for a reply.
     */
    static int READ_TIMEOUT = 1000;
    private static final int MAX_ATTEMPTS = 3;
    private static final int BAUDRATE = 921600;
    /**
     * Static, so the reservation is shared by every SerialSender; freeToSend sets it and
     * freeSendReservation clears it, both under SEND_LOCK.
     */
    private static boolean m_sendReserved = false;
    private static Object SEND_LOCK = new Object();
    private static final String COP_SERIAL = "[COP-SERIAL]";
    private static final byte[] START_BYTES = new byte[] { 85, (byte)170 };
    private static final byte[] END_BYTES = new byte[] { (byte)254, (byte)239 };
    /**
     * A 15-byte frame with the same layout formatCommand builds for an empty payload; sent once
     * each time the port is opened.
     */
    private static final byte[] RESET_COMMUNICATION = new byte[] { 85, (byte)170, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte)254, (byte)239 };
    private IConnector m_con;
    private ByteArrayOutputStream m_bout = new ByteArrayOutputStream();
    private Log m_log;
    private CommConnection m_comm;
    /**
     * Incremented only for new frames; only its low 16 bits go into header bytes 6 and 7, so on
     * the wire it wraps after 65535.
     */
    private int m_msgSeqNumber = 0;
    private boolean m_open = false;
    private DataInputStream m_in;    
    private DataOutputStream m_out;    
    IResponseReader m_reader;
    private IWatchdog m_watchDog;
    /**
     * Long.MAX_VALUE keeps the watchdog check in sendCmd false until setCopWatchdog sets a real
     * deadline.
     */
    private long m_wdTime = Long.MAX_VALUE;
    
    public SerialSender(IConnector con) {
        m_con = con;
        m_reader = new ResponseReader();

    }    
    
    /**
     * Does nothing when already open. m_open becomes true only after the reset frame is sent, so
     * any failure before that point makes the finally block call close(), which stops the reader
     * and releases the streams before the exception propagates.
     */
    void openSerial() throws IOException{        
        if (!m_open) {
            m_reader.setLog(m_log);        
            try {
                m_comm = (CommConnection)m_con.open("comm:COM1;baudrate=" + BAUDRATE);
                m_in = m_comm.openDataInputStream();
                m_out = m_comm.openDataOutputStream();
                m_reader.setStreams(m_in, m_out);
                //reader is started always when serial is opened
                m_reader.start();
                //send standard reset command
                m_reader.send(RESET_COMMUNICATION, false);
                m_open = true;
            } finally {
                if (!m_open) {
                    close();
                }
            }
        }
    }
    
    /**
     * This header buffer and m_bout are reused by every call, so formatCommand is not reentrant;
     * sendCmd, which calls it, is synchronized.
     */
    byte[] m_header = new byte[11];
    /**
     * Wrap the actual payload appropriately.
     */

    protected byte[] formatCommand(byte[] source, boolean repeat, int msgType, int msgSubType, int flags) throws IOException {
        // A retry keeps the previous sequence number and adds bit 0x40 to the flags, so it carries
        // the same number as the attempt it repeats.
        if (!repeat) {
            m_msgSeqNumber++;
        } else {
            flags = flags | 0x40;
        }
        // m_bout is reused by every call, so it is cleared before the new frame is written.
        m_bout.reset();
        m_header[0] = (byte)(85 & 0xFF);
        m_header[1] = (byte)(170 & 0xFF);
        m_header[2] = (byte)(msgType & 0xFF);
        m_header[3] = (byte)(msgSubType & 0xFF);
        // Payload length as 16-bit big-endian; for example, 300 bytes gives 0x01 then 0x2C.
        m_header[4] = (byte)((source.length >> 8) & 0xFF);
        m_header[5] = (byte)(source.length & 0xFF);
        m_header[6] = (byte)((m_msgSeqNumber >> 8) & 0xFF);
        m_header[7] = (byte)(m_msgSeqNumber & 0xFF);
        m_header[8] = (byte)(0 & 0xFF);
        m_header[9] = (byte)(0 & 0xFF);
        m_header[10] = (byte)(flags & 0xFF);
        // Single-byte checksums over the 11 header bytes and over the payload. The finished frame
        // is the payload length plus 15 bytes, which is why sendCmd strips 15 bytes.
        int headerCrc = calculateCrc(m_header);
        int payloadCrc = calculateCrc(source);
        m_bout.write(m_header);
        // write(int) writes only the low 8 bits, which here is the whole checksum because
        // calculateCrc already masks it to 0..255.
        m_bout.write(headerCrc);
        if (source.length > 0) {
            m_bout.write(source);
        }
        m_bout.write(payloadCrc);
        m_bout.write(END_BYTES);
        return m_bout.toByteArray();
    }
    
    
    static int calculateCrc(byte[] source) {
        return calculateCrc(source, 0, 0);
    }

    /**
     * Additive checksum over the unsigned byte values from offset up to length minus endOffset,
     * keeping the low 8 bits; for example, {0x10, 0xF5} sums to 0x105 and gives 0x05.
     */
    static int calculateCrc(byte[] source, int offset, int endOffset) {
        int sum = 0;
        for (int i = offset; i < source.length - endOffset; i++) {
            sum += source[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    public byte[] sendCmd(byte[] source) throws IOException {
        // Uses message type 0, the first payload byte as subtype, and flags 1 (answer required);
        // an empty source makes source[0] throw.
        return sendCmd(source, false, 0, (int)source[0], 1);
    }

    /**
     * Sends the specified serial command and returns the response (or null if none requested..).
     */
    public synchronized byte[] sendCmd(byte[] source, boolean repeat, int msgType, int msgSubType, int flags) throws IOException {
        if (!m_open) {
            openSerial();
        }
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            byte[] wrapped = formatCommand(source, repeat, msgType, msgSubType, flags);
            byte[] resp = null;
            // Bit 0 of flags asks for answer data and bit 7 for an acknowledgement; with neither
            // set, the frame is sent and null is returned without waiting.
            boolean answerRequired = (flags & 0x01) > 0;
            boolean ackRequired = (flags & 0x80) > 0;
            try {
                // Polls in 10 ms steps until this thread holds the reservation; the finally block
                // releases it on every exit, including return and throw.
                while (!freeToSend()) {
                    Thread.sleep(10);
                }
                if (answerRequired || ackRequired) {
                    // If no notify arrives, wait returns after READ_TIMEOUT ms and getResponse
                    // decides the outcome.
                    m_reader.send(wrapped, true);                    
                    try {
                        synchronized (m_reader) {
                            m_reader.wait(READ_TIMEOUT);
                        }
                    } catch (InterruptedException e) {
                        //swallow intentionally, however shouldn't happen
                    }                    
                    resp = m_reader.getResponse();
                }  else {
                    m_reader.send(wrapped, false);
                }
                // no response requested: return null
                if (!(answerRequired || ackRequired)) {
                    return null;
                }
                //if not received = throws exception
                if (resp == null) {
                    // A missing reply is caught below and counted as a failed attempt.
                    throw new IOException("null resp");
                }
                //PAT WD
                if (m_wdTime < (System.currentTimeMillis())){
                    try{
                        m_watchDog.wdCpuStateChanged(1);                        
                        m_wdTime = System.currentTimeMillis()+m_watchDog.getTransitionTime();
                    }catch(Exception ex){
                        ex.printStackTrace();                    
                    }
                }
                //if unrecognized response or response to other command (an empty response is allowed only if no answer requested)
                if (!(hasValidStartAndEndBytes(resp) && isResponseToRightCommand(resp, wrapped)) &&                    
                        !(!answerRequired && (resp[4] == 0 && resp[5] == 0))) {                    
                    m_log.trace("SERIAL, INVALID RESPONSE: " + HexUtils.convert(resp));
                    throw new IOException("INVALID RESPONSE");
                }
                byte[] data = null;
                if (answerRequired) {
                    // Skips the 11 header bytes and the header checksum; for example, a 20-byte
                    // reply gives 5 data bytes copied from offsets 12 to 16.
                    data = new byte[resp.length - 15];
                    System.arraycopy(resp, 12, data, 0, data.length);
                } else if (ackRequired) {
                    data = ISerialSender.ACK_RESP;
                }                
                return data;
            } catch (CrcException ex) {
                m_log.trace("Serial exception " + ex + " " + ex.getMessage());
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
                m_log.trace("SERIAL ERROR, resp: " + (resp == null ? "null" : HexUtils.convert(resp)));
            } finally {
                freeSendReservation();
            }
            // Later attempts are marked as repeats, so formatCommand reuses the sequence number.
            repeat = true;
            m_log.trace("REPEAT = TRUE");
        }
        throw new IOException("Serial communication failure!");        
    }

    private boolean isResponseToRightCommand(byte[] resp, byte[] wrapped) {
        return resp[2] == wrapped[2] && resp[3] == wrapped[3];
    }

    private boolean hasValidStartAndEndBytes(byte[] resp) {
        return resp[0] == 85 && resp[1] == (byte)170 && resp[resp.length - 2] == (byte)254 && resp[resp.length - 1] == (byte)239;
    }
    
    /**
     * Atomic test-and-set of the shared flag; it returns true only to the caller that set it.
     */
    private boolean freeToSend() {
        synchronized(SEND_LOCK) {
            if (m_sendReserved) return false;
            m_sendReserved = true;
            return true;
        }
    }
    
    private void freeSendReservation() {
        synchronized(SEND_LOCK) {
            m_sendReserved = false;
        }        
    }
    
    private boolean isGeneralStatus(byte[] buffer) {
        return buffer[2] == 0 && buffer[3] == 0x04;
    }
    
    public void setInputStream(DataInputStream inputStream) {
        m_in = inputStream;
        if (m_reader != null) {
            // Both streams are passed each time, so the reader always holds the current pair.
            m_reader.setStreams(m_in, m_out);
        }
    }

    public void setOutputStream(DataOutputStream outputStream) {
        m_out = outputStream;
        if (m_reader != null) {
            m_reader.setStreams(m_in, m_out);
        }
    }
    
    /**
     * Closes the whole setup ie. both reader and connection..
     */
    public void close() {
        System.out.println("Closing COP serial connection!");
        // Fields are nulled and m_open cleared, so the next sendCmd reopens through openSerial.
        m_reader.stop();        
        if (m_in != null) try {m_in.close();} catch (IOException ex) {ex.printStackTrace();}
        if (m_out != null) try {m_out.close();} catch (IOException ex) {ex.printStackTrace();}
        if (m_comm != null) try {m_comm.close();} catch (IOException ex) {ex.printStackTrace();}
        m_comm = null;
        m_in = null;
        m_out = null;
        m_open = false;
    }

    public long getLatestTriggerTime() {return 0;        
    }

    public int decrementQueueCounter() {
        return 0;
    }

    public boolean getActive() {
        return true;
    }

    public int getMaxDataSize() {
        // Fixed limit; sendCmd does not compare payload sizes against it.
        return 2048;
    }

    public int getOffset() {
        return 0;
    }

    public int getQueueCounter() {
        return 0;
    }

    public int getSpiSelection() {
        return 0;
    }

    public int incrementQueueCounter() {
        return 0;
    }

    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    public void setLog(Log log) {
        m_log = log;
    }

    public void setOffsetValue(int offset) {
        
    }

    void setOpen(boolean o) {
        m_open = o;
    }

    /**
     * Replacing the reader after the port is open leaves the old reader running.
     */
    void setResponseReader(IResponseReader reader) {
        m_reader = reader;
    }

    public void addListener(ISerialListener listener, int maxMessageLength) {
        m_reader.addListener(listener, maxMessageLength);
    }
    
    public void setCopWatchdog(IWatchdog watchDog){
        this.m_watchDog=watchDog;
        if (m_watchDog != null){
            // The first watchdog report is due one transition time after the watchdog is set.
            m_wdTime = System.currentTimeMillis()+m_watchDog.getTransitionTime();
        }
    }
}
