/*
 * Holds a context in an exit state below the init state until its I/O channel is enabled. The
 * enable indication turns the channel on and sends the context to idle, while a state-enter event
 * is only checked.
 */
package com.galsatia.jrc;

/**
 * Exit state of a JRC context.
 * 
 * 
 */
public final class JRC_State_Exit extends JRC_State {

	public JRC_State_Exit(JRC_Context context, JRC_State super_state) {
	    super(context, super_state);

	    // The super state must be the context's init state; the constructor rejects any other
	    // value with JRC_InvalidParameterException.
	    if (super_state != context.getInitState()) {
	    	throw new JRC_InvalidParameterException("unexpected super state");
	    }
	}

	private JRC_EventHandler JRC_Event_NoLink_On_E_JHSM_STATE_ENTER = new JRC_EventHandler() {
    	
    	public final Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
            // Each handler first checks the event id against the one it is registered for and
            // throws JRC_UnexpectedEventException on a mismatch.
            if (ev.getEventId() != JRC_EventId.E_JHSM_STATE_ENTER.getId()) {
            	throw new JRC_UnexpectedEventException(ev);
            }

            // the generic context must never enter this state
            if (ctx == JRC_GenericContext.getInstance()) {
            	throw new JRC_UnexpectedFlowException();
            }

            return Result.XRET_PROCESSED;
        }
};

private final JRC_EventHandler JRC_Event_NoLink_On_E_JRC_IO_CHANNEL_ENABLE_IND = new JRC_EventHandler() {
    /*
     * @see com.galsatia.jrc.JRC_EventHandler#handleJrcEvent(JRC_Context ctx, JRC_Event ev)
     */
    public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
        if (ev.getEventId() != JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND.getId()) {
            throw new JRC_UnexpectedEventException(ev);
        }

        ctx.enableChannel();

        ctx.JRC_SetState(ctx.JRC_GetIdleState());

        return Result.XRET_PROCESSED;
    }
};

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public final JRC_StateTransition[] getStateTransitionTable() {
		// A new table is built on each call, unlike the other states, which keep theirs in a
		// field.
		return new JRC_StateTransition[] {
			new JRC_StateTransition(JRC_EventId.E_JHSM_STATE_ENTER, JRC_Event_NoLink_On_E_JHSM_STATE_ENTER),
			new JRC_StateTransition(JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND, JRC_Event_NoLink_On_E_JRC_IO_CHANNEL_ENABLE_IND) 
		};
	}
}
