package com.galsatia.jrc;

/**
 * Internal message for indicating that the scanner has been just
 * restarted and the command line buffer should be re-scanned.
 */
public final class JRC_Event_SCANNER_RESTARTED_IND extends JRC_Event
{
	public JRC_Event_SCANNER_RESTARTED_IND()
	{
		// Carries no payload; the id alone triggers a rescan of the buffer.
		super(JRC_EventId.E_JRC_SCANNER_RESTARTED_IND.getId());
	}
}
