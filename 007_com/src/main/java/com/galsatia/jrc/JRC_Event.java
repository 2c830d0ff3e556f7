package com.galsatia.jrc;

import com.galsatia.jrc.jhsm.Event;

/**
 * Base of the JRC's internal events; the id is one of the JRC_EventId constants.
 */
public class JRC_Event extends Event
{
	public JRC_Event(int eventId)
	{
		super(eventId);
	}

	public JRC_Event(JRC_EventId eventId)
	{
		// Same as the int form, using the constant's numeric id.
		super(eventId.getId());
	}
}
