package com.galsatia.jrc;

/**
 * Indication event sent from the java thread to task thread if
 * escape sequence is detected
 */
public final class JRC_Event_ESCAPE_SEQUENCE_DETECTED_IND extends JRC_Event
{

	public JRC_Event_ESCAPE_SEQUENCE_DETECTED_IND()
	{
		// Carries no payload; the id alone reports the detected escape sequence.
		super(JRC_EventId.E_JRC_ESCAPE_SEQUENCE_DETECTED_IND);
	}
}
