/*
 * Drives the power output through the given driver. setPowerOutState sends an output write command
 * with an on or off value, and setPowerOutBoost reads the I/O configuration back, turns it into a
 * write command, changes the boost flag and sends it.
 */
package fi.elvelix.a11.system.io;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopIoConfigRead;
import fi.elvelix.a1.system.cop.commands.CopIoConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopOutputWrite;
import fi.elvelix.aseries.system.io.IPowerOutSetter;

import java.io.IOException;

public class PowerOutSetterA11 implements IPowerOutSetter {

	private ICopDriver m_copDriver;
	private CopOutputWrite m_writeCmd;
	private byte[] cmdBufferForTest;

	public PowerOutSetterA11(ICopDriver driver) {
		m_copDriver = driver;
	}

	public void setPowerOutState(boolean state) throws IOException {
		// A new command is made on each call and kept so that getSentCommand can return the buffer
		// that was last sent.
		m_writeCmd = new CopOutputWrite();
		int newState = 0x0C0;
		if(!state)
			newState = 0x080;

		m_writeCmd.setPwrOut(newState);

		m_copDriver.sendCommand(m_writeCmd);
	}

	public void setPowerOutBoost(boolean state) throws IOException {
		CopV1Command readCommand = new CopIoConfigRead();
		CopIoConfigWrite writeCommand = new CopIoConfigWrite();
		
		m_copDriver.sendCommand(readCommand);
		
		byte[] oldBuff = readCommand.getBuffer();
		// The read buffer is copied without its last byte, and its first byte is replaced with the
		// write command type, so the other read settings go back unchanged.
		byte[] newBuff = new byte[oldBuff.length-1];
		
		System.arraycopy(oldBuff, 0, newBuff, 0, newBuff.length);
		newBuff[0] = (byte)writeCommand.getType();
		
		writeCommand.setBuffer(newBuff);
		writeCommand.setPoweroutBoost(state);
		
		m_copDriver.sendCommand(writeCommand);
	}

	/**
	 * Throws NullPointerException if setPowerOutState has not been called yet.
	 */
	byte[] getSentCommand(){
		return m_writeCmd.getBuffer();
	}

}
