package com.galsatia.jrc;

/**
 * Class to represent DATA_MODE_LEAVE_IND event.
 *
 */
public class JRC_Event_DATA_MODE_LEAVE_IND extends JRC_Event
{
	
	/**
	 * Fixed at construction; no setter exists, so the value cannot change afterwards.
	 */
	private boolean m_disconnectData;

	/**
	 * Constructor to set value of disconnect data
	 *
	 * @param disconnectData JRC_Context param DataMode state flag.
	 */
	public JRC_Event_DATA_MODE_LEAVE_IND(final boolean disconnectData)
	{
		// The flag is the only payload besides this id.
		super(JRC_EventId.E_JRC_DATA_MODE_LEAVE_IND);
		m_disconnectData = disconnectData;
	}

	/**
	 * Getter method to return private member m_disconnectData
	 *
	 * @return True if data has to be disconnected else False.
	 */
	public boolean disconnectData()
	{
		return m_disconnectData;
	}
}
