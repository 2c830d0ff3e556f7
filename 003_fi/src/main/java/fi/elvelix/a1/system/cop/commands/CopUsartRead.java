/*
 * Reads one chunk of serial data from a port chosen by usartId 0–3. The buffer is sized to the
 * smaller of the bytes available and the per-read limit, plus two header bytes, and remaining()
 * reports what is left for later reads. getReadBytes returns the buffer past its first two bytes.
 * This command is its own final phase, so the two-phase hooks report false and null.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;

public class CopUsartRead extends CopV1Command implements ICopSerialPortRead {
	private int m_remaining = 0;
	private int m_available = 0;

	public CopUsartRead(int bytesAvailable, int maxBytesInTrailer, int usartId) {
		m_available = bytesAvailable;
		// Caps the read: 700 available with a 510-byte limit reads 510 and leaves 190 remaining.
		setNumBytesToRead(bytesAvailable>maxBytesInTrailer?maxBytesInTrailer:bytesAvailable);
		setCommand(usartId);
	}

	/**
	 * Each port id sets a command type and also writes m_type directly; any other id throws
	 * IllegalArgumentException.
	 */
	private void setCommand(int usartId) {
		switch (usartId)
        {
            case 0:
                setType(COP_USART0_READ);
                m_type = 0x19;
                break;
            case 1:
                setType(COP_USART1_READ);
                m_type = 0x1A;
                break;
            case 2:
                setType(COP_USART2_READ);
                m_type = 0x1B;
                break;
            case 3:
                setType(COP_POS_PROPRIETARY_READ);
                m_type = 0x3E;
                break;
            default:
                throw new IllegalArgumentException("USART");
        }
	}

    public int  remaining() {
    	return m_remaining;
    }

    /**
     * Buffer length minus the two header bytes, or 0 with no buffer; a 2-byte buffer gives 0, in
     * line with getReadBytes returning an empty array.
     */
    public int getReadBytesLen()
    {
        // exclude command type and error code
    	if (m_buffer!=null && m_buffer.length>=2)
        	return (m_buffer.length-2);
        else 
        	return 0;
    }
    
    public byte[] getReadBytes()
    {
        if (m_buffer!=null && m_buffer.length>2) {
			// exclude command type and error code
        	byte[] data;
        	data = new byte[m_buffer.length-2];
        	System.arraycopy(m_buffer, 2, data, 0, m_buffer.length-2);
        	return data;
        } else
        	return new byte[0];
    }

    private void setNumBytesToRead(int noOfBytes) {
        // m_available has to be set before this call, or the remaining count comes out wrong.
        m_remaining = m_available-noOfBytes;
    	int length;

    	length = noOfBytes+2;
		// A new buffer is allocated only when the length differs, so a buffer that already has the
		// right size is reused.
		if (m_buffer == null || m_buffer.length != length)
    		setBuffer(new byte[length]);
	}

	public byte[] getSerialData() {
		return getReadBytes();
	}

	public boolean isTwoPhaseCommand() {
		 return false;
	}

	public void setPortNumber(int portNumber) {
		// Changes only the command type; the buffer size and remaining count stay as built.
		setCommand(portNumber);
	}

	public ICopV1TwoPhaseReadCommand getTwoPhaseCommand() {
		return null;
	}

	public int available() {
		return m_available;
	}
}
