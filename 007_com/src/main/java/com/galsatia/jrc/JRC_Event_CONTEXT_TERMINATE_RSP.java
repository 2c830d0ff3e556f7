package com.galsatia.jrc;

/**
 * @brief Event class to indicate that context has been terminated.
 */
public final class JRC_Event_CONTEXT_TERMINATE_RSP extends JRC_Event
{
	/**
	 * @hide
	 */
	JRC_Context m_terminated_ctx;

	/**
	 * @hide
	 */
	public JRC_Event_CONTEXT_TERMINATE_RSP(JRC_Context terminated_ctx)
	{
		super(JRC_EventId.E_JRC_CONTEXT_TERMINATE_RSP.getId());
		// Identifies which context ended, since several contexts can exist.
		m_terminated_ctx=terminated_ctx;
	}
}
