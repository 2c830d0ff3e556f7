package com.galsatia.jrc;

/** 
 * Request event for breaking the current AT command.
 */
public final class JRC_Event_AT_CMD_USER_BREAK_REQ extends JRC_Event
{
	/**
	 * Carries no payload; the id alone requests the break.
	 */
	public JRC_Event_AT_CMD_USER_BREAK_REQ()
	{
		// Passes the id constant itself rather than its numeric id.
		super(JRC_EventId.E_JRC_AT_CMD_USER_BREAK_REQ);
	}
}
