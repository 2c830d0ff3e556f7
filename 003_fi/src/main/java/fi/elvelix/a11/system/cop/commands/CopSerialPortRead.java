package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;

/**
 * Serial port read command.
 */
public class CopSerialPortRead extends CopV2Command implements ICopSerialPortRead {

    /** Serial port number */
    private int m_portNumber;
    /** Serial port data read */
    private byte [] m_serialData;
    /** Additional info on serial ports. */
    private byte m_additionalSerialInfo;
    /** Are we expecting more data to arrive */
    private boolean m_moreToRead;

    /**
     * Create empty serial port read command
     */
    public CopSerialPortRead() {
        super(515, 1);
    }
    
    /**
     * Create serial port read command with given port number
     * @param portNr Port number
     */
    public CopSerialPortRead(int portNr) {
        super(515, 1);
        m_portNumber = portNr;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead#getPortNumber()
     */
    public int getPortNumber() {
        return m_portNumber;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead#setPortNumber(int)
     */
    public void setPortNumber(int portNumber) {
        m_portNumber = portNumber;
    }

    /**
     * Returns the serial data read by the last response.
     */
    public byte[] getSerialData() {
        return m_serialData;
    }

    /* (non-Javadoc)
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead#setSerialData(byte[])
     */
    public void setSerialData(byte[] data) {
        m_serialData = data;
    }

    public void parseResponse(byte[] response) {
        // Bit 0 of response byte 1 signals that the unit holds more data; serial bytes begin at
        // offset 2.
        m_moreToRead =  (response[1] & 1) != 0;
        if (response.length > 2) {
            m_serialData = new byte[response.length - 2];
            System.arraycopy(response, 2, m_serialData, 0, m_serialData.length);
        } else {
            // A response holding only the header clears the earlier data.
            m_serialData = null;
        }
    }
    
    /**
     * This is length of data currently in buffer, not the length of expected
     * data after we start reading...
     */
    public int getReadBytesLen() {
        if (m_serialData != null) {
            return m_serialData.length;
        } else {
            return 0;
        }
    }
    
    protected byte[] createData() {
        // Byte 1 is m_additionalSerialInfo, which stays 0 because nothing in this class sets it.
        return new byte[] { (byte)(m_portNumber & 0xff), m_additionalSerialInfo };
    }
    
    public boolean isTwoPhaseCommand() {
        return false;
    }
    
    public ICopV1TwoPhaseReadCommand getTwoPhaseCommand() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead#available()
     */
    public int available() {
        int avail = 0;
        if (m_serialData != null) {
            avail += m_serialData.length;
        } else if (m_moreToRead) {
            // With no data but more pending, this reports 1 so callers keep reading.
            avail++;
        }
        return avail;
    }
}
