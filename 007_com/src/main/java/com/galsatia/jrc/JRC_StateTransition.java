package com.galsatia.jrc;

/**
 * this class represents one entry of a state transition table.
 * 
 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
 */
public class JRC_StateTransition 
{
	JRC_EventId			m_EventId;
	JRC_EventHandler	m_EventHandler;
	
	public JRC_StateTransition(JRC_EventId eventId, JRC_EventHandler eventHandler) 
	{
		m_EventId = eventId;
		m_EventHandler = eventHandler;
	}
}
