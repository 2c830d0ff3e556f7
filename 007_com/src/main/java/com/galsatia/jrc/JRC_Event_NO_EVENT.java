/*
 * Payload-free E_JRC_NO_EVENT event; the private constructor makes the static instance from
 * getInstance the only one.
 */
package com.galsatia.jrc;

public final class JRC_Event_NO_EVENT extends JRC_Event
{
	private static final JRC_Event_NO_EVENT m_singleton = new JRC_Event_NO_EVENT();

	private JRC_Event_NO_EVENT()
	{
		super(JRC_EventId.E_JRC_NO_EVENT.getId());
	}

	public static JRC_Event_NO_EVENT getInstance()
	{
		return m_singleton;
	}
}
