package com.galsatia.jrc;

/**
 * Indication event sent from the java thread to task thread if
 * there is a change in data mode i.e. ATD issued or not. Receiver of
 * this event should delegate incoming AT data to respective handler
 */
public final class JRC_Event_DATA_MODE_CHANGED_IND extends JRC_Event
{
	/**
	 * Outcome of the data mode change itself.
	 */
	boolean m_succeeded;
	/**
	 * Outcome of setting the escape, reported separately so one can succeed while the other fails.
	 */
	boolean m_successEscape;

	public JRC_Event_DATA_MODE_CHANGED_IND(boolean succeeded, boolean successEscape)
	{
		// Passes the id constant itself rather than its numeric id.
		super(JRC_EventId.E_JRC_DATA_MODE_CHANGED_IND);
		m_succeeded=succeeded;
		m_successEscape=successEscape;
	}

	/**
	 * @return True if the data mode change succeeded
	 */
	public boolean isDataModeChangeSuccess()
	{
		return m_succeeded;
	}

	/**
	 * @return True if setting the escape succeeded
	 */
	public boolean isEscapeSetSuccess()
	{
		return m_successEscape;
	}
}
