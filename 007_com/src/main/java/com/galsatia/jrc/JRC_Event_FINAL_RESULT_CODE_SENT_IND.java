/*
 * Indication with the E_JRC_FINAL_RESULT_CODE_SENT_IND identifier that carries the final result
 * code passed to its constructor.
 */
package com.galsatia.jrc;

public final class JRC_Event_FINAL_RESULT_CODE_SENT_IND extends JRC_Event
{
	boolean m_ok;
	JRC_FinalResultCode m_resultCode;

	public JRC_Event_FINAL_RESULT_CODE_SENT_IND(JRC_FinalResultCode resultCode)
	{
		super(JRC_EventId.E_JRC_FINAL_RESULT_CODE_SENT_IND.getId());
		m_resultCode=resultCode;
	}
}
