package com.galsatia.jrc;

/**
 * Indication event class. This event is delivered to {@link JRC_Context#processEvent(JRC_Event)} method
 * as the first event. If no JRC_Event_TASK_INITIALIZED_IND is received on a new context,
 * interface is not yet fully initialized. Sending commands to the uninitialized
 * interface prior to the indication can result to undefined behavior.
 */
public final class JRC_Event_TASK_INITIALIZED_IND extends JRC_Event
{
	public JRC_Event_TASK_INITIALIZED_IND()
	{
		super(JRC_EventId.E_JRC_TASK_INITIALIZED_IND.getId());
	}
}
