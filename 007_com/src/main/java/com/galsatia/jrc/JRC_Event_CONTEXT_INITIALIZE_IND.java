package com.galsatia.jrc;

import java.util.Vector;

/**
 * @brief event class used internally by {@link JRC_Gonzo}
 */
public final class JRC_Event_CONTEXT_INITIALIZE_IND extends JRC_Event
{
	/**
	 * @hide
	 */
	Vector m_events;
	/**
	 * @hide
	 */
	int m_offset;

	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_INITIALIZE_IND(final Vector events, final int offset)
	{
		super(JRC_EventId.E_JRC_CONTEXT_INITIALIZE_IND.getId());
		// The vector is stored by reference, so later changes by the sender are seen here.
		m_events=events;
		// Offset stored alongside the events, without any check against the vector's size.
		m_offset=offset;
	}
}
