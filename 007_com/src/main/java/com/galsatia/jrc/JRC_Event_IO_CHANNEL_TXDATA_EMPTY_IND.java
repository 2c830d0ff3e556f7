package com.galsatia.jrc;

/**
 * Indication for informing that TX buffer can be flushed to the interface
 */
public final class JRC_Event_IO_CHANNEL_TXDATA_EMPTY_IND extends JRC_Event
{
	public JRC_Event_IO_CHANNEL_TXDATA_EMPTY_IND()
	{
		// Carries no payload; the id alone signals that TX can be flushed.
		super(JRC_EventId.E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND);
	}
}
