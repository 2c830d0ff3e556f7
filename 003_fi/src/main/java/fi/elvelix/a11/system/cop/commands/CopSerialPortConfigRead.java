package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite;

/**
 * Serial port configuration read command.
 * 
 * Serial port configuration consists of a set bytes as follows:
 *   Adjustments of length 1 byte unless otherwise stated
 *   1  byte    : port number
 *   2  byte    : port mode
 *   3  byte    : parity
 *   4  byte    : data length
 *   5  4 bytes : baudrate
 *   9  byte    : stop bits
 *   10 byte    : flow control
 *   11 2 bytes : additional settings
 *
 */
public class CopSerialPortConfigRead extends CopV2Command implements ICopSerialPortConfigRead {

    /** Serial port settings */
    protected byte[] m_settings = new byte[12];

    /** Serial port number */
    private int m_portNumber;

    /**
     * Create serial port read command.
     * 
     * @param portNumber Port number
     */
    public CopSerialPortConfigRead(int portNumber) {
        super(513, 1);
        m_portNumber = portNumber;
    }

    /**
     * Create empty protected serial port read command.
     * 
     * @param numId Command numerical ID
     * @param maxResponseLen Max length of response
     */
    protected CopSerialPortConfigRead(int numId, int maxResponseLen) {
        super(numId, maxResponseLen);
    }
    
    protected byte[] createData() {
        byte [] data = new byte[1];
        data[0] = (byte)(m_portNumber & 0xff);
        return data;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getPortNumber()
     */
    public int getPortNumber() {
        // Getters read from the last response, or from the fields set by the write subclass;
        // offsets are 0-based, one less than the numbering in the class comment.
        return m_settings[0] & 0xff;
    }

    /**
     * Set port number to be queried
     * @param portNumber
     */
    public void setPortNumber(int portNumber) {
	    m_portNumber = portNumber;
        // This also patches byte 0 of the cached command buffer, so the port takes effect without
        // a rebuild.
        getBuffer()[0] = (byte)(m_portNumber & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getPortMode()
     */
    public int getPortMode() {
        return m_settings[1] & 0xff;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getParity()
     */
    public int getParity() {
        return m_settings[2] & 0xff;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getDataLength()
     */
    public int getDataLength() {
        return m_settings[3] & 0xff;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getStopBits()
     */
    public int getStopBits() {
        return m_settings[8] & 0xff;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getFlowControl()
     */
    public int getFlowControl() {
        return m_settings[9] & 0xff;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getAdditionalSettings()
     */
    public int getAdditionalSettings() {
        // Bytes 10 and 11 are read as a big-endian unsigned 16-bit value.
        return (((int)m_settings[10] & 0xff) << 8) + ((int)m_settings[11] & 0xff);
    }
    
    public void parseResponse(byte[] response) {
        m_settings = response;
    }
    
    /* (non-Javadoc)
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getSettings()
     */
    public byte [] getSettings() {
        return m_settings;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#getBaudrate()
     */
    public int getBaudrate() {
        // Bytes 4 to 7 form a big-endian 32-bit value, for example 00 01 C2 00 gives 115200.
        return ((m_settings[4] & 0xff) << 24) + ((m_settings[5] & 0xff) << 16) + 
                ((m_settings[6] & 0xff) << 8) + (m_settings[7] & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead#settingsEqual(fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite)
     */
    public boolean settingsEqual(ICopSerialPortConfigWrite settings) {
        // Compares the complete byte content of the write command's buffer with this response.
        return arraysEqual(settings.getBuffer(), m_settings);
    }
}
