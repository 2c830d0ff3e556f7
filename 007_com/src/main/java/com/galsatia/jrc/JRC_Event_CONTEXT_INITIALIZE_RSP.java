package com.galsatia.jrc;

/**
 * @brief Response event to indicate scanner has been initialized
 */
public final class JRC_Event_CONTEXT_INITIALIZE_RSP extends JRC_Event
{
	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_INITIALIZE_RSP()
	{
		// Carries no payload; the id alone reports that the scanner is initialized.
		super(JRC_EventId.E_JRC_CONTEXT_INITIALIZE_RSP.getId());
	}
}
