/*
 * Reads syslog entries into SyslogEntry objects. The request buffer is sized for an expected entry
 * count, and parseResponse walks the reply from byte 2 in five-byte steps, one type byte followed
 * by a four-byte value read through getLong, building the Vector that getEntries returns.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.syslog.SyslogEntry;

import java.util.Vector;

public class CopSyslogRead extends CopV1Command {
	private Vector m_entries;
	
	public CopSyslogRead(byte[] maxBuffer) {
		super(maxBuffer);
		setType(COP_SYSLOG_READ);
	}

	public CopSyslogRead(int noOfEntriesInBuffer) {
		// Two header bytes plus five bytes per entry, so 3 entries need 2+15 = 17 bytes.
		this(new byte[2+noOfEntriesInBuffer*5]);
	}
	
	public void parseResponse(byte[] buffer) {
		m_entries = new Vector(1);

		// data starts at index 2
		for (int i = 2;i<buffer.length;) {
			byte type = buffer[i++];
			SyslogEntry e = new SyslogEntry(type, getLong(i, buffer));
			i += 4;
			m_entries.addElement(e);
		}
	}

	public Vector getEntries() {
		return m_entries;
	}
	
	public void setReset(boolean reset) {
		// Byte 1 carries the reset request as 1 or 0.
		if (reset)
			m_buffer[1] = 1;
		else
			m_buffer[1] = 0;
	}
}
