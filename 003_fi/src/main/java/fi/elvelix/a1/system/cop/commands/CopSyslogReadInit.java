package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;

/**
 * The Syslog Read Init command initializes the syslog for a read
 * operation. The COP offers two different syslogs:
 * <ul>
 * <li>The Event syslog
 * <li>The Error syslog
 * </ul>
 */
public class CopSyslogReadInit extends CopV1Command implements ICopV1TwoPhaseReadCommand {
	static final int BUFFER_LENGTH = 4;
	public static final int SYSLOG_EVENT = 0;
	public static final int SYSLOG_ERROR = 1;
	private int m_availableEntries = 0;
	private boolean m_resetAfterRead = false;
	
	/**
	 * ctor.
	 * 
	 * @param logNumber see SYSLOG_EVENT, SYSLOG_ERROR
	 * @param resetAfterRead true if log is to be reset after read
	 */
	public CopSyslogReadInit(int logNumber, boolean resetAfterRead) {
		super(BUFFER_LENGTH);
		setType(COP_SYSLOG_READ_INIT);
		setLogNumber(logNumber);
		m_resetAfterRead = resetAfterRead;
	}
	
	public int  getLogNumber()	{
		// The log number is stored in byte 1 of the request buffer.
		return (int)m_buffer[1];
	}
	
	/**
	 * Only SYSLOG_EVENT (0) and SYSLOG_ERROR (1) are accepted; any other value throws before the
	 * buffer is touched.
	 */
	public void setLogNumber(int logNumber) {
		if (logNumber <  SYSLOG_EVENT || logNumber > SYSLOG_ERROR) 
			throw new IllegalArgumentException("Syslog not 0..1.");
		m_buffer[1] = (byte)(logNumber&0xff);
	}

	public void parseResponse(byte[] buffer) {
		// The entry count is a single unsigned byte at index 3, so it ranges from 0 to 255.
		m_availableEntries = (int)buffer[3]&0xff;
	}
	
	public int getEntryCount() {
		return m_availableEntries;
	}
	
	/**
	 * Call this only after parseResponse. Until then the count is 0, and the read command is sized
	 * for no entries.
	 */
	public ICopV1Command getReadCommand() {
		CopSyslogRead cmd;
		cmd = new CopSyslogRead(m_availableEntries);
		cmd.setReset(m_resetAfterRead);
		return cmd;
	}
}
