package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite;

/**
 * Serial port configuration write command.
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
public class CopSerialPortConfigWrite extends CopSerialPortConfigRead implements ICopSerialPortConfigWrite, ICopSerialPortConfigRead {

    /**
     * Create new CopSerialPortConfigWrite object
     */
    public CopSerialPortConfigWrite() {
        // Starts from the inherited 12-byte zeroed settings with data length 8.
        super(513, 128);
        setDataLength(8);
    }
    
    /**
     * Create new CopSerialPortConfigWrite object for given port
     */
    public CopSerialPortConfigWrite(int portNumber) {
        super(513, 128);
        setDataLength(8);
        // Calls the override below, so the port goes into m_settings[0] rather than into a query
        // buffer.
        setPortNumber(portNumber);
    }

    protected byte[] createData() {
        // The settings array itself is the payload, so changing a setter after the buffer has been
        // built may not affect the bytes that are sent.
        return m_settings;
    }

    public void parseResponse(byte[] response) {
        // Nothing to parse
    }

    /* (non-Javadoc)
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setSettings(byte[])
     */
    public void setSettings(byte[] settings) {
        // The given array is stored as is. Setters index up to 11, so it needs at least 12 bytes.
        m_settings  = settings;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setPortNumber(int)
     */
    public void setPortNumber(int portNumber) {
        m_settings[0] = (byte)(portNumber & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setPortMode(int)
     */
    public void setPortMode(int portMode) {
        m_settings[1] = (byte)(portMode & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setParity(int)
     */
    public void setParity(int parity) {
        m_settings[2] = (byte)(parity & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setDataLength(int)
     */
    public void setDataLength(int length) {
        m_settings[3] = (byte)(length & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setBaudrate(int)
     */
    public void setBaudrate(int baudrate) {
        // Stored big-endian, the reverse of getBaudrate in the read class.
        m_settings[4] = (byte)(baudrate >> 24 & 0xff);
        m_settings[5] = (byte)(baudrate >> 16 & 0xff);
        m_settings[6] = (byte)(baudrate >> 8  & 0xff);
        m_settings[7] = (byte)(baudrate       & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setStopBits(int)
     */
    public void setStopBits(int stopBits) {
        m_settings[8] = (byte)(stopBits & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setFlowControl(int)
     */
    public void setFlowControl(int flowControl) {
        m_settings[9] = (byte)(flowControl & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#setAdditionalSettings(int)
     */
    public void setAdditionalSettings(int additional) {
        m_settings[10] = (byte)(additional >> 8 & 0xff);
        m_settings[11] = (byte)(additional      & 0xff);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite#getPreSettingCommand()
     */
    public ICopV1Command getPreSettingCommand() {
        return null;
    }
}
