/*
 * AT command line event holding its own copy of the given bytes, so later changes to the caller's
 * array don't reach it.
 */
package com.galsatia.jrc;

public final class JRC_Event_AT_CMDLINE_DATA_IND extends JRC_Event {
	byte[] m_cmdLine;

	public JRC_Event_AT_CMDLINE_DATA_IND(byte[] command) {
		super(JRC_EventId.E_JRC_AT_CMDLINE_DATA_IND.getId());
		m_cmdLine = new byte[command.length];
		System.arraycopy(command, 0, m_cmdLine, 0, command.length);
	}
}
