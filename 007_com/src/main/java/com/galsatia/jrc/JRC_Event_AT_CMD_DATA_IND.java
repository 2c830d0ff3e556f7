package com.galsatia.jrc;

/**
 * Indication event for requesting to parse the next AT command. Sent to
 * {@link JRC_Context} by {@link JRC_Gonzo} whenever AT command parsing has been completed and there
 * are more characters in the command line buffer waiting to be parsed.
 */
public final class JRC_Event_AT_CMD_DATA_IND extends JRC_Event
{
	/** @hide */
	int m_cmdlineOffset;

	/** @hide */
	public JRC_Event_AT_CMD_DATA_IND(int cmdlineOffset)
	{
		// Receivers tell this event apart from other indications by this id.
		super(JRC_EventId.E_JRC_AT_CMD_DATA_IND.getId());
		// Position in the command line buffer where parsing of the next AT command resumes.
		m_cmdlineOffset = cmdlineOffset;
	}

}
