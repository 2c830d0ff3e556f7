/*
 * Request event with no payload, identified only by E_JRC_CONTEXT_TERMINATE_REQ.
 */
package com.galsatia.jrc;

/**
 * @hide
 */
public final class JRC_Event_CONTEXT_TERMINATE_REQ extends JRC_Event
{
	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_TERMINATE_REQ()
	{
		super(JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId());
	}
}
