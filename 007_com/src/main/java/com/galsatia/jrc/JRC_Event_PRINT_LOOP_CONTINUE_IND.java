/*
 * Indication with the E_JRC_PRINT_LOOP_CONTINUE_IND identifier that carries a caller-supplied int
 * and object reference in public, non-final fields.
 */
package com.galsatia.jrc;

public final class JRC_Event_PRINT_LOOP_CONTINUE_IND extends JRC_Event
{
	public int m_userIntValue;
	public Object m_userRefValue;

	public JRC_Event_PRINT_LOOP_CONTINUE_IND(int userIntValue, Object userRefValue)
	{
		super(JRC_EventId.E_JRC_PRINT_LOOP_CONTINUE_IND.getId());
		m_userIntValue=userIntValue;
		m_userRefValue=userRefValue;
	}
}
