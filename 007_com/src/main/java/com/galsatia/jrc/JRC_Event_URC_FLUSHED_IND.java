package com.galsatia.jrc;

/**
 * Indication event class. This event is delivered to {@link JRC_Context#processEvent(JRC_Event)} method
 * when {@link JRC_URC_Buffer#flushURCBufferWhenIdle} has been invoked,
 * at this point user can request JRCClass to send the generated URC buffer.
 */
public final class JRC_Event_URC_FLUSHED_IND extends JRC_Event
{
	/**
	 * Internal method to construct a JRC Event
	 */
	public JRC_Event_URC_FLUSHED_IND()
	{
		// Carries no payload; the id alone tells the context that the URC buffer was flushed and
		// can now be sent.
		super(JRC_EventId.E_JRC_URC_FLUSHED_IND.getId());
	}

}
