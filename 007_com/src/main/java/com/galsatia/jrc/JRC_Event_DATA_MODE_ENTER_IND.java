package com.galsatia.jrc;

/**
 * Indication event sent from the java thread to task thread if
 * there is a change in data mode i.e. ATD issued or not. Receiver of
 * this event should delegate incoming AT data to respective handler
 */
public class JRC_Event_DATA_MODE_ENTER_IND extends JRC_Event
{
	public JRC_Event_DATA_MODE_ENTER_IND()
	{
		// Carries no payload; the id alone signals entry into data mode.
		super(JRC_EventId.E_JRC_DATA_MODE_ENTER_IND);
		
	}

}
