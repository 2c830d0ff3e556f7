package com.galsatia.jrc;

/**
 * Indication event to indicate, that the final result code buffer has
 * been sent, and that the final result code sent indication can be sent
 * to Gonzo task.
 */
public final class JRC_Event_RESPONSE_BUFFER_SENT_IND extends JRC_Event
{
	/**
	 * Not set by the constructor, so it stays false.
	 */
	boolean m_ok;
	JRC_FinalResultCode m_resultCode;

	public JRC_Event_RESPONSE_BUFFER_SENT_IND(JRC_FinalResultCode resultCode)
	{
		// Reuses the final-result-code-sent id, so receivers see this event under that id.
		super(JRC_EventId.E_JRC_FINAL_RESULT_CODE_SENT_IND.getId());
		m_resultCode=resultCode;
	}
}
