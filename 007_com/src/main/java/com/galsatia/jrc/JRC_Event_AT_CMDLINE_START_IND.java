/*
 * Event carrying only the E_JRC_AT_CMDLINE_START_IND identifier, with no payload.
 */
package com.galsatia.jrc;

public final class JRC_Event_AT_CMDLINE_START_IND extends JRC_Event
{
	public JRC_Event_AT_CMDLINE_START_IND()
	{
		super(JRC_EventId.E_JRC_AT_CMDLINE_START_IND.getId());
	}
}
