/*
 * Request event with the E_JRC_COMMAND_INIT_REQ identifier that carries an optional class name.
 */
package com.galsatia.jrc;

public final class JRC_Event_COMMAND_INIT_REQ extends JRC_Event
{
	final String m_className;

	public JRC_Event_COMMAND_INIT_REQ()
	{
		// Building the event this way leaves m_className null.
		this(null);
	}

	public JRC_Event_COMMAND_INIT_REQ(String className)
	{
		super(JRC_EventId.E_JRC_COMMAND_INIT_REQ.getId());
		m_className=className;
	}
}
