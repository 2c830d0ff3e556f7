package com.galsatia.jrc;

/**
 * Event class used internally by {@link JRC_Context}
 */
public final class JRC_Event_URC_BUFFER_PENDING_IND extends JRC_Event
{
	/**
	 * Non-idle mode of the event. See the possible modes from {@link JRC_UrcNonIdlePolicy}
	 */
	JRC_UrcNonIdlePolicy m_policy;

	/**
	 * Construct the event with a given input
	 * @param policy post non-idle mode for the event
	 */
	public JRC_Event_URC_BUFFER_PENDING_IND(JRC_UrcNonIdlePolicy policy)
	{
		super(JRC_EventId.E_JRC_URC_BUFFER_PENDING_IND.getId());
		// Stored as given; determines how the pending URC buffer is handled while not idle.
		m_policy = policy;
	}

}
