/*
 * Waits for pending unsolicited result codes to be flushed before command line processing
 * continues.
 */
package com.galsatia.jrc;

public class JRC_State_AtCmdlineProcessingWaitForUrcFlushed extends JRC_State {

	public JRC_State_AtCmdlineProcessingWaitForUrcFlushed(JRC_Context context) {
		super(context, context.JRC_GetIdleState());
	}

	private final JRC_EventHandler JRC_Event_On_E_URC_FLUSHED_IND = new JRC_EventHandler() {
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			// onUrcEnd is called before the switch; then a newly created
			// wait-for-command-line-found state is entered, rather than the instance the context
			// provides.
			ctx.onUrcEnd();
			ctx.JRC_SetState(new JRC_State_AtCmdlineProcessingWaitForCmdLineFound(ctx));
			return Result.XRET_PROCESSED;
		}
	};

	private final JRC_StateTransition m_stt[] = { 
			new JRC_StateTransition(JRC_EventId.E_JRC_URC_FLUSHED_IND, JRC_Event_On_E_URC_FLUSHED_IND) 
	};

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public JRC_StateTransition[] getStateTransitionTable() {
		return m_stt;
	}
}
