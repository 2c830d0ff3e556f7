/*
 * Indication with the E_JRC_PATCH_RESULT_CODE_AVAIL_IND identifier that bundles a success flag, a
 * final result code and a patched response buffer, each stored as given and returned by its own
 * getter.
 */
package com.galsatia.jrc;

public final class JRC_Event_PATCH_RESULT_CODE_AVAIL_IND extends JRC_Event
{
	boolean m_ok;
	JRC_FinalResultCode m_rc;
	JRC_PatchedResponseBuffer m_rsp;

	public JRC_Event_PATCH_RESULT_CODE_AVAIL_IND(boolean ok, JRC_FinalResultCode rc, JRC_PatchedResponseBuffer rsp)
	{
		super(JRC_EventId.E_JRC_PATCH_RESULT_CODE_AVAIL_IND.getId());

		m_ok=ok;
		m_rc=rc;
		m_rsp=rsp;
	}

	public boolean isOk()
	{
		return m_ok;
	}

	public JRC_FinalResultCode getFinalResultCode()
	{
		return m_rc;
	}

	public JRC_PatchedResponseBuffer getPatchedResponseBuffer()
	{
		return m_rsp;
	}
}
