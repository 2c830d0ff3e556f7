package com.galsatia.jrc;

/**
 * JRC Hierarchical State Machine state template.
 */
public final class JRC_State_aaaaa_template extends JRC_State
{

	/*
	* Event Handler
	*/
	private final JRC_EventHandler JRC_Event_Init_On_E_JHSM_STATE_ENTER = new JRC_EventHandler()
	{
		public Result handleJrcEvent(final JRC_Context JRC_p_Context,
				final JRC_Event JRC_p_Event)
		{
			// Only the state-enter event is accepted here; any other event routed to this handler
			// is treated as a wiring error and thrown.
			if (JRC_p_Event.getEventId() != JRC_EventId.E_JHSM_STATE_ENTER.getId())
				throw new JRC_UnexpectedEventException("Unexpected event");
			return Result.XRET_PROCESSED;
		}
	};

	/**
	*	Constructor.
	*/
	public JRC_State_aaaaa_template(JRC_Context JRC_p_Context, JRC_State state)
	{
		super(JRC_p_Context, state);
	}

	/**
	* Get the Transition Map. 
	* The StateTransitionTable maps an Event onto a EventHandler. 
	* The EventHandler contains the according action.
	*/
	public final JRC_StateTransition[] getStateTransitionTable()
	{
		// A new array is built on every call, so callers may keep or change the returned table
		// without affecting other calls.
		return new JRC_StateTransition[]
		{
			new JRC_StateTransition(JRC_EventId.E_JHSM_STATE_ENTER, JRC_Event_Init_On_E_JHSM_STATE_ENTER),
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_USER_BREAK_REQ, JRC_GenericEventHandler.JRC_Event_IgnoreEvent),
		};
	}
}
