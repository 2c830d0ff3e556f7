/*
 * Command line end event whose result code and flag stay null and false.
 */
package com.galsatia.jrc;

public final class JRC_Event_AT_CMDLINE_END_IND extends JRC_Event {
	JRC_FinalResultCode m_resultCode;

	boolean m_ok;

	public JRC_Event_AT_CMDLINE_END_IND() {
		super(JRC_EventId.E_JRC_AT_CMDLINE_END_IND.getId());
	}

}
