package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite;

/**
 * Serial port write command
 */
public class CopSerialPortWrite extends CopV2Command implements ICopSerialPortWrite {

    /** Serial port number */
    private int m_portNumber;
    /** Serial data to be written */
    private byte [] m_serialData;

    /**
     * Create new serial port write command.
     */
    public CopSerialPortWrite() {
        super(514, 128);
    }
    
    /**
     * Create new serial port write command with port number.
     * @param portNr Serial port number to which the command will be 
     * directed to.
     */
    public CopSerialPortWrite(int portNr) {
        super(514, 128);
        m_portNumber = portNr;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite#getPortNumber()
     */
    public int getPortNumber() {
        return m_portNumber;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite#setPortNumber(int)
     */
    public void setPortNumber(int portNumber) {
        m_portNumber = portNumber;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite#getSerialData()
     */
    public byte[] getSerialData() {
        return m_serialData;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite#setSerialData(byte [])
     */
    public void setSerialData(byte[] serialData) {
        m_serialData = serialData;
        // Clearing the cache makes the next getBuffer() rebuild the payload with the new data.
        this.bytes = null;
    }
    
    public byte[] createData() {
        if (m_serialData == null) {
            // Without data no payload is built; port number and additional info are not sent.
            return null;
        } else {
            byte [] data = new byte[m_serialData.length + 2];
            // Header is the port number in the low byte and an additional-info byte of 0, then the
            // data.
            data[0] = (byte)m_portNumber;
            data[1] = 0; // Additional info
            System.arraycopy(m_serialData, 0, data, 2, m_serialData.length);
            return data;
        }
    }

    public void parseResponse(byte[] response) {
        this.bytes = null;
    }
}
