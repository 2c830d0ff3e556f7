/*
 * Sends a raw command byte array after one leading type byte, so a 3-byte command yields a 4-byte
 * buffer; the reply replaces the buffer.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopSystemCommandWrite extends CopV1Command {

	public CopSystemCommandWrite(byte[] command) {
		super(command.length+1);
		setBytes(1, command);
		setType(COP_SYSTEM_COMMAND);
	}

	public void parseResponse(byte[] buffer) {
        m_buffer = buffer;
	}
}
