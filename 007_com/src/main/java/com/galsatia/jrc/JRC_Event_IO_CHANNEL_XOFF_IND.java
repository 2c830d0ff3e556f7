/*
 * Indication with no payload, identified only by E_JRC_IO_CHANNEL_XOFF_IND.
 */
package com.galsatia.jrc;

public final class JRC_Event_IO_CHANNEL_XOFF_IND extends JRC_Event
{
	public JRC_Event_IO_CHANNEL_XOFF_IND()
	{
		super(JRC_EventId.E_JRC_IO_CHANNEL_XOFF_IND.getId());
	}
}
