package com.galsatia.jrc;

/**
 * Indication event sent from the java thread to task thread if
 * current DTR state has changed.
 */
public final class JRC_Event_DTR_STATE_CHANGED_IND extends JRC_Event
{
	/**
	 * New DTR state as reported by the sender.
	 */
	boolean m_dtrState;

	public JRC_Event_DTR_STATE_CHANGED_IND(boolean dtrState)
	{
		// Passes the id constant itself rather than its numeric id.
		super(JRC_EventId.E_JRC_DTR_STATE_CHANGED_IND);
		m_dtrState=dtrState;
	}
}
