package com.galsatia.jrc;

/**
 * Internal message for indicating that execution of an AT command
 * has been completed and a result code must be sent to the user.
 */
public final class JRC_Event_AT_CMD_DONE_IND extends JRC_Event
{
	/** @hide */
	boolean m_ok;
	/** @hide */
	JRC_FinalResultCode m_rc;
	/** @hide */
	boolean m_ignore;

	/** @hide */
	public JRC_Event_AT_CMD_DONE_IND(boolean ok, JRC_FinalResultCode rc, boolean ignore)
	{
		// All three values are stored as given; a null result code is not rejected here.
		super(JRC_EventId.E_JRC_AT_CMD_DONE_IND.getId());
		m_ok = ok;
		m_rc = rc;
		// Flag stored alongside the result code, kept apart from the outcome in m_ok.
		m_ignore = ignore;
	}
}
