/*
 * Indication with the E_JRC_CONTEXT_TERMINATE_IND identifier that can carry a Vector of events and
 * an int offset.
 */
package com.galsatia.jrc;

import java.util.Vector;

/**
 * @brief Event class
 */
public final class JRC_Event_CONTEXT_TERMINATE_IND extends JRC_Event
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
	public JRC_Event_CONTEXT_TERMINATE_IND()
	{
		super(JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND.getId());
		// The no-argument form leaves m_events null and m_offset 0, so readers cannot assume a
		// Vector is present.
		m_events=null;
		m_offset=0;
	}

	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_TERMINATE_IND(final Vector events, final int offset)
	{
		super(JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND.getId());
		m_events=events;
		m_offset=offset;
	}
}
