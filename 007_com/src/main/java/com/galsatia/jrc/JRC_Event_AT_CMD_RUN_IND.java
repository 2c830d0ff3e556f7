package com.galsatia.jrc;

/**
 * Indication event for requesting to parse the next AT command. Sent to
 * {@link JRC_Context} by {@link JRC_Gonzo} whenever execution of an AT command is completed and the
 * result code sent to the user.
 */
public final class JRC_Event_AT_CMD_RUN_IND extends JRC_Event
{
	/** @hide */
	public JRC_Event_AT_CMD_RUN_IND()
	{
		// Carries no payload; the receiver takes the next command from its own buffer state.
		super(JRC_EventId.E_JRC_AT_CMD_RUN_IND.getId());
	}
}
