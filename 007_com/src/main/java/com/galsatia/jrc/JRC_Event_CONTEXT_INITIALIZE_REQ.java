package com.galsatia.jrc;

/**
 * @brief request event for initializing and lanching scanner on a context
 */
public final class JRC_Event_CONTEXT_INITIALIZE_REQ extends JRC_Event
{
	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_INITIALIZE_REQ()
	{
		// Carries no payload; the id alone asks for scanner initialization.
		super(JRC_EventId.E_JRC_CONTEXT_INITIALIZE_REQ.getId());
	}

}
