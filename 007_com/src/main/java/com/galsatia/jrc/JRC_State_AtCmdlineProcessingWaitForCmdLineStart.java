/*
 * Entry state of command line processing. On a command-line-start indication it moves the context
 * to its wait-for-command-line-found state, and it handles no other event itself.
 */
package com.galsatia.jrc;

/**
 * Command Line Processing State Aggregate
 * 
 */
class JRC_State_AtCmdlineProcessingWaitForCmdLineStart extends JRC_State {

	private JRC_Log m_log;

	public JRC_State_AtCmdlineProcessingWaitForCmdLineStart(JRC_Context context) {
		super(context, context.JRC_GetIdleState());
		m_log = JRC_Log.getLogger("core.cmdline.processing");
	}

	private final JRC_EventHandler JRC_Event_AtCmdlineProcessingWaitForCmdLineStart_On_E_JRC_AT_CMDLINE_START_IND = new JRC_EventHandler() {
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			new JRC_Assert().assertTrue( ev.getEventId() == JRC_EventId.E_JRC_AT_CMDLINE_START_IND.getId() );
			// Both checks go through JRC_Assert: the event must really be the start indication,
			// and the context must not be the generic singleton instance.
			new JRC_Assert().assertTrue( ctx != JRC_GenericContext.getInstance() );
			ctx.JRC_SetState(ctx.getWaitForCmdLineFoundState());
			return Result.XRET_PROCESSED;
		}
	};

	private final JRC_StateTransition m_stt[] = { 
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMDLINE_START_IND, JRC_Event_AtCmdlineProcessingWaitForCmdLineStart_On_E_JRC_AT_CMDLINE_START_IND)
	};

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public JRC_StateTransition[] getStateTransitionTable() {
		return m_stt;
	}

}
