package com.galsatia.jrc;

/**
 * @brief indication's sent from some other tasks to {@link JRC_Gonzo},
 * for informing JRC_Gonzo, that there are pending command line data waiting to be
 * parsed and executed by Gonzo
 */
public final class JRC_Event_AT_DATA_IND extends JRC_Event
{
	/**
	 * @hide
	 */
	public JRC_Event_AT_DATA_IND()
	{
		// Carries no payload; the receiver reads the pending data from its own buffer.
		super(JRC_EventId.E_JRC_AT_DATA_IND.getId());
	}

}
