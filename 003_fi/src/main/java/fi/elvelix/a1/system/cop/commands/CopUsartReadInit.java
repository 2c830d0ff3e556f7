/*
 * First phase of a two-phase serial read: it asks how many bytes wait on the chosen port,
 * parseResponse takes that count from reply bytes 2–3, and getReadCommand then builds the
 * CopUsartRead that fetches up to the requested number of bytes. The serial-data accessors forward
 * to that read command, so they need getReadCommand to have run after parseResponse.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;

public class CopUsartReadInit extends CopV1Command implements ICopV1TwoPhaseReadCommand, ICopSerialPortRead {
    public static final int MAX_DATA_LENGTH = 510;
    private int m_avail, m_numBytes;
    static final int BUFFER_LENGTH =		4; 
    private int m_usartId = 0;
    private CopUsartRead m_read;
    
    public CopUsartReadInit(int usartId, int numberOfBytesToRead) {
        super(BUFFER_LENGTH);
        setCommand(usartId);
        
        // The port id is checked first by setCommand; the requested count must then be between 0
        // and 510.
        if (numberOfBytesToRead < 0 || numberOfBytesToRead > MAX_DATA_LENGTH) 
            throw new IllegalArgumentException("numBytes");
        
        m_avail = 0;
    	m_usartId = usartId;
    	m_numBytes = numberOfBytesToRead;
    }

	private void setCommand(int usartId) {
        switch (usartId)
        {
            case 0:
                setType(COP_USART0_READ_INIT);
                break;
            case 1:
                setType(COP_USART1_READ_INIT);
                break;
            case 2:
                setType(COP_USART2_READ_INIT);
                break;
            case 3:
                setType(COP_POS_PROPRIETARY_READ_INIT);
                break;
            default:
                throw new IllegalArgumentException("USART");
        }
	}

    public CopUsartReadInit(int usartId) {
        this(usartId, MAX_DATA_LENGTH);
    }

    public void parseResponse(byte[] buffer) {
        // Big-endian 16-bit count, so 0x01, 0x2C gives 300. Dropping m_read makes the next
        // getReadCommand build a read sized for the new count.
        m_avail = ((int)buffer[2]&0xff)<<8| ((int)buffer[3]&0xff);
    	m_read = null;
    }
    
    public int  available() {
    	return m_avail;
    }
    
    public ICopV1Command getReadCommand() {
    	// Cached, so repeated calls return the same read command until the next parseResponse.
    	if (m_read == null)
    		m_read = new CopUsartRead(m_avail, m_numBytes, m_usartId);
		return m_read;
	}

    public int getReadBytesLen()
    {
        // Throws NullPointerException if getReadCommand has not run since the last parseResponse.
        return m_read.getReadBytesLen();
    }

	public byte[] getSerialData() {
		return m_read.getSerialData();
	}

	public boolean isTwoPhaseCommand() {
			return true;
	}

	public void setPortNumber(int portNumber) {
		// Updating both type and id makes the next read command target the same port.
		setCommand(portNumber);
		m_usartId = portNumber;
	}

	public ICopV1TwoPhaseReadCommand getTwoPhaseCommand() {
		return this;
	}
}
