/*
 * Builds a serial write for ports 0–2: the data is copied into a new buffer after one leading type
 * byte, and the type follows from the port id. One constructor takes data and port together, one
 * pre-sizes a buffer for a maximum length, and one only records the port, in which case
 * setSerialData must supply the data later. setSerialData sets the port type again after
 * installing the new buffer.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite;

public class CopUsartWrite extends CopV1Command implements ICopSerialPortWrite {
    private String ERR_LENGTH = "Size not 0 < n <= 511 bytes.";
    private String ERR_USART_ID = "USART ID not 0-2";

    private int m_usartId;

	public CopUsartWrite(byte[] data, int usartId) {
    	// setData installs the buffer before setPort sets the type, the same order setSerialData
    	// uses.
    	setData(data);
    	m_usartId = usartId;
    	setPort(usartId);
    }

    private void setPort(int usartId) {
        switch (usartId)
        {
            case 0:
                setType(COP_USART0_WRITE);
            	break;
            case 1:
                setType(COP_USART1_WRITE);
            	break;
            case 2:
                setType(COP_USART2_WRITE);
            	break;
            default:
                throw new IllegalArgumentException(ERR_USART_ID);
        }
	}

	private void setData(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("Command null.");
        // 512 or more bytes are rejected; 3 data bytes give a 4-byte buffer with the data at
        // positions 1..3.
        if (data.length > 511)
            throw new IllegalArgumentException(ERR_LENGTH);

        byte[] m_buffer = new byte[data.length+1];
        System.arraycopy(data, 0, m_buffer, 1, data.length);
        setBuffer(m_buffer); 
	}

	public CopUsartWrite(int maxDataLength, int usartId) {
    	// Room for maxDataLength data bytes after the type byte; values above 511 and unknown
    	// ports throw IllegalArgumentException.
    	super(maxDataLength+1);
    	m_usartId = usartId;
    	if (maxDataLength > 511) 
            throw new IllegalArgumentException(ERR_LENGTH);

    	switch (usartId)
        {
            case 0:
                setType(COP_USART0_WRITE);
            	break;
            case 1:
                setType(COP_USART1_WRITE);
            	break;
            case 2:
                setType(COP_USART2_WRITE);
            	break;
            default:
                throw new IllegalArgumentException(ERR_USART_ID);
        }
    }
	
    /**
     * Used if you want to check portNumber and setup the command first
     * and set the data later.
     * 
     * @param usartId - port number
     */
    public CopUsartWrite(int usartId) {
		// Only records the port. No buffer or type is set here, and the id is not checked until
		// setSerialData or setPortNumber runs.
		m_usartId = usartId;
	}

    public void setPortNumber(int portNumber) {
        setPort(portNumber);
        // The id is stored only after setPort accepts it, so an invalid port leaves the previous
        // id in place.
        m_usartId = portNumber;
    }

    public void setSerialData(byte[] data) {
        setData(data);
        setPort(m_usartId);
    }
}
