package com.galsatia.jrc;

/**
 * Indication for informing that there is pending data from from interface that
 * needs to be parsed as command
 */
public final class JRC_Event_IO_CHANNEL_RXDATA_AVAIL_IND extends JRC_Event
{
	public JRC_Event_IO_CHANNEL_RXDATA_AVAIL_IND()
	{
		// Carries no payload; the receiver reads the pending data itself.
		super(JRC_EventId.E_JRC_IO_CHANNEL_RXDATA_AVAIL_IND);
	}
}
