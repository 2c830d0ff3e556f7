/*
 * Timer expiry indication that carries the expired timer and a caller reference, both in public
 * final fields.
 */
package com.galsatia.jrc;

/**
 * Event class used internally by {@link JRC_Context}
 */
public final class JRC_Event_TIMER_EXPIRY_IND extends JRC_Event
{
	public final JRC_Timer m_expiredTimer;
	public final Object m_userRefValue;

	public JRC_Event_TIMER_EXPIRY_IND(final JRC_Timer expiredTimer, final Object userRefValue)
	{
		super(JRC_EventId.E_JRC_TIMER_EXPIRY_IND.getId());
		// The timer goes through assertNotNull before the fields are set, while the user reference
		// is stored unchecked and may be null.
		new JRC_Assert().assertNotNull(expiredTimer);
		m_expiredTimer = expiredTimer;
		m_userRefValue = userRefValue;
	}
}
