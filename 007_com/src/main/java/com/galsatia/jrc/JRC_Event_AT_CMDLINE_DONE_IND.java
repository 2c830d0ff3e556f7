/*
 * Command line completion event holding a success flag and a final result code.
 */
package com.galsatia.jrc;

public final class JRC_Event_AT_CMDLINE_DONE_IND extends JRC_Event {
	JRC_FinalResultCode m_resultCode;

	boolean m_ok;

	public JRC_Event_AT_CMDLINE_DONE_IND(boolean ok, JRC_FinalResultCode rc) {
		super(JRC_EventId.E_JRC_AT_CMDLINE_DONE_IND.getId());
		m_resultCode = rc;
		m_ok = ok;
	}

}
