/*
 * Exception for an event a state handler rejects, built from plain text or from the event.
 */
package com.galsatia.jrc;

public class JRC_UnexpectedEventException extends JRC_Exception
{

	public JRC_UnexpectedEventException(JRC_Event event)
	{
		this("Unexpected event " + event.toString() + "(" + event.getEventId() + ") ");
	}


	public JRC_UnexpectedEventException(String text)
	{
        super(text);
	}
}
