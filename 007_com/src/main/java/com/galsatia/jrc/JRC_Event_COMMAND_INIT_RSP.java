/*
 * Response event with the E_JRC_COMMAND_INIT_RSP identifier that carries a JRC_Context reference,
 * stored as given.
 */
package com.galsatia.jrc;

public final class JRC_Event_COMMAND_INIT_RSP extends JRC_Event
{
	final JRC_Context m_ctx;

	public JRC_Event_COMMAND_INIT_RSP(JRC_Context ctx)
	{
		super(JRC_EventId.E_JRC_COMMAND_INIT_RSP.getId());
		m_ctx=ctx;
	}
}
