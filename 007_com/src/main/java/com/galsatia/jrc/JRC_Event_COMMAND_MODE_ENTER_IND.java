/*
 * Indication with the E_JRC_COMMAND_MODE_ENTER_IND identifier whose final result code is returned
 * unchanged by getFinalResultCode.
 */
package com.galsatia.jrc;

public class JRC_Event_COMMAND_MODE_ENTER_IND extends JRC_Event
{
	JRC_FinalResultCode m_rc;

	public JRC_Event_COMMAND_MODE_ENTER_IND(JRC_FinalResultCode rc)
	{
		super(JRC_EventId.E_JRC_COMMAND_MODE_ENTER_IND);
		m_rc=rc;
	}

	public JRC_FinalResultCode getFinalResultCode()
	{
		return m_rc;
	}
}
