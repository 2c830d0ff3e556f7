package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Digital output and power output write command.
 */
public class CopOutputWrite extends CopV2Command implements ICopIoWrite, ICopPwrOutWrite {

    /**
     * Output state. Bits 0-1 define the state of output 1 and bits 2-3 define
     * the state of output 2.
     */
    private byte m_outputStatus;
    
    private int OUTPUT_SETTINGS_ENTRY_LEN = 6;
    
    private int out1state = 0;
    private int out2state = 0;
    
    private int out1time1 = 0;
    private int out1time2 = 0;
    private int out2time1 = 0;
    private int out2time2 = 0;
    

    /**
     * Power output state.
     */
    private int pwrOutState = 0;
	
    /**
     * Create new CopOutputWrite object
     */
    public CopOutputWrite() {
        super(1026, 128);
    }

    /**
     * Payload is the power output byte, the count of active outputs, the entry length, then one
     * 6-byte entry per output whose state is non-zero: output id, state, time1 and time2 as
     * big-endian 16-bit values. With no active output the payload is three bytes.
     */
    protected byte[] createData() {
    	
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
	
		baos.write(pwrOutState);
	
		int numberOfOutputs = 0;
		
		// An output in state 0 is left out of the payload rather than sent with state 0.
		if (out1state != 0) {
			numberOfOutputs++;
		}
		if (out2state != 0) {
			numberOfOutputs++;
		}

		baos.write(numberOfOutputs);
		baos.write(OUTPUT_SETTINGS_ENTRY_LEN);
		
		if (out1state != 0) {
			baos.write(1);
			baos.write(out1state);
			
			// Only the low 16 bits of each time are sent; for example 300 is written as 0x01 0x2C.
			baos.write((byte)(out1time1 >> 8) & 0xff);
			baos.write((byte)(out1time1) & 0xff);
			
			baos.write((byte)(out1time2 >> 8) & 0xff);
			baos.write((byte)(out1time2) & 0xff);
		}

		if (out2state != 0) {
			baos.write(2);
			baos.write(out2state);
			
			baos.write((byte)(out2time1 >> 8) & 0xff);
			baos.write((byte)(out2time1) & 0xff);
			
			baos.write((byte)(out2time2 >> 8) & 0xff);
			baos.write((byte)(out2time2) & 0xff);
		}
	
		return baos.toByteArray();
    }

    public void parseResponse(byte[] response) throws IOException {
        // Nothing to parse in response
    }

    /**
     * Save given output status into internal format. This can be used to
     * store a combined output status of all outputs in one step. The caller is
     * responsible of providing a correct value for status.
     * 
     * @param outputStatus Status of all outputs in the lowest bits of integer.
     * Bit 0-1 : state of output 1
     * Bit 2-3 : state of output 2
     */
    public void setOutputStatus(int outputStatus) {
        // Only bits 0-3 are used; higher bits of the argument are kept in m_outputStatus but
        // ignored for the output states.
        m_outputStatus = (byte)outputStatus;
        out1state = m_outputStatus & 0x03;
        out2state = (m_outputStatus & 0x0C) >> 2;
    }
    
    /**
     * Returns current internal digital output status for this command.
     * 
     * @return combined states of all outputs.
     */
    public byte getOutputStatus() {
    	return m_outputStatus;
    }
    
    /**
     * Set state and times of one output.
     * 
     * @param outputNumber 0 for output 1, 1 for output 2
     */
    public void setOutWithTimes(int outputNumber, int state, int oneHundredMilliSecondsToStay, int oneHundredMilliSecondsToStayAfterStateReverserd) {
    	// Output numbers here are 0-based, while the payload uses ids 1 and 2.
    	switch (outputNumber) {
    	case 0:
    		System.out.println("setting out 1: " + state);
			out1state = state;
			out1time1 = oneHundredMilliSecondsToStay;
			out1time2 = oneHundredMilliSecondsToStayAfterStateReverserd;
			break;

		case 1:
    		System.out.println("setting out 2: " + state);
			out2state = state;
			out2time1 = oneHundredMilliSecondsToStay;
			out2time2 = oneHundredMilliSecondsToStayAfterStateReverserd;
			break;
			
		default:
			throw new IllegalArgumentException("OUTPUT ID");
		}
    	
    	updateStatus();
        // Clearing the cached buffer makes the next getBuffer() rebuild the payload from the new
        // state.
        this.bytes = null; // Ensures that data creation is done on next getBuffer()
    }

	void updateStatus() {
		// Rebuilt from scratch each time, so only out1state and out2state decide the result;
		// states above 3 are masked to two bits.
		m_outputStatus = 0x00;
    	
		if (out1state == 0) {
			// remove bits out1
			m_outputStatus &= 0xFC;
		} else {
			m_outputStatus |= out1state & 0x03;
		}

		if (out2state == 0) {
			// remove bits out2
			m_outputStatus &= 0xF3;
		} else {
			m_outputStatus |= (out2state << 2) & 0x0C;
		}
    	
        System.out.println("out1state: " + out1state);
        System.out.println("out2state: " + out2state);
	}

    public void reset() {
    	this.out1state = 0;
    	this.out2state = 0;
    	this.out1time1 = 0;
    	this.out1time2 = 0;
    	this.out2time1 = 0;
    	this.out2time2 = 0;
		updateStatus();
        this.bytes = null; // Ensures that data creation is done on next getBuffer()
	}

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite#setPwrOut(int)
     */
	public void setPwrOut(int pwrOutState) {
		// Only 0xC0, 0x80 and 0 are accepted. Unlike the output setters, this does not clear the
		// cached buffer.
		if(pwrOutState != 0xC0 && pwrOutState != 0x80 && pwrOutState != 0) {
			throw new IllegalArgumentException("PWR OUT STATE");
		}
		this.pwrOutState  = pwrOutState;
	}
}
