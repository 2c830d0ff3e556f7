package com.galsatia.jrc;

/**
 * Class to represent DATA_MODE_LEFT_IND event.
 *
 */
public class JRC_Event_DATA_MODE_LEFT_IND extends JRC_Event
{
	
	/**
	 * State and event to resume with after data mode has been left; both are stored as given and
	 * may be null.
	 */
	private JRC_State m_continueState;
	/**
	 * Event to replay together with the continue state.
	 */
	private JRC_Event m_continueEvent;

	/**
	 * Constructor to set continue state and continue event
	 *
	 * @param continueState JRC_Context param to store continue state.
	 * @param continueEvent JRC_Context param to store continue event.
	 */
	public JRC_Event_DATA_MODE_LEFT_IND(final JRC_State continueState,
	                                    final JRC_Event continueEvent)
	{
		// Both values are fixed at construction, since the class offers getters but no setters.
		super(JRC_EventId.E_JRC_DATA_MODE_LEFT_IND);
		m_continueState = continueState;
		m_continueEvent = continueEvent;
	}

	/**
	 * Getter method to get m_continueState value
	 *
	 * @return m_continueState param value
	 */
	public JRC_State getContinueState()
	{
		return m_continueState;
	}

	/**
	 * Getter method to get m_continueEvent value
	 *
	 * @return m_continueEvent param value
	 */
	public JRC_Event getContinueEvent()
	{
		return m_continueEvent;	
	}
}
