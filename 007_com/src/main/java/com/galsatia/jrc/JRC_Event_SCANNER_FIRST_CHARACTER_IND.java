package com.galsatia.jrc;

/**
 * Internal message for indicating that at least one character has
 * arrived from the interface, and the suspended scanner should be
 * restarted.
 */
public final class JRC_Event_SCANNER_FIRST_CHARACTER_IND extends JRC_Event
{
	public JRC_Event_SCANNER_FIRST_CHARACTER_IND()
	{
		// Carries no payload; the id alone restarts the suspended scanner.
		super(JRC_EventId.E_JRC_SCANNER_FIRST_CHARACTER_IND.getId());
	}
}
