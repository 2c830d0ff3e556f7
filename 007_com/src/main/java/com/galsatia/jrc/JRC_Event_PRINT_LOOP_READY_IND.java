/*
 * Indication with the E_JRC_PRINT_LOOP_READY_IND identifier that carries a final result code in a
 * public final field.
 */
package com.galsatia.jrc;

public final class JRC_Event_PRINT_LOOP_READY_IND extends JRC_Event
{
	public final JRC_FinalResultCode m_finalResultCode;

	public JRC_Event_PRINT_LOOP_READY_IND(final JRC_FinalResultCode finalResultCode)
	{
		super(JRC_EventId.E_JRC_PRINT_LOOP_READY_IND.getId());
		m_finalResultCode=finalResultCode;
	}
}
