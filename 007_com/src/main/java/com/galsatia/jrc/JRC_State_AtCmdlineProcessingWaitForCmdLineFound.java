/*
 * Waits for the command line text after a command line has started. A data indication loads the
 * line into the parser and moves on to the wait-for-command-run state. A done or end indication
 * abandons the line and returns to idle.
 */
package com.galsatia.jrc;

public class JRC_State_AtCmdlineProcessingWaitForCmdLineFound extends JRC_State {

	public JRC_State_AtCmdlineProcessingWaitForCmdLineFound(JRC_Context context) {
		super(context, context.JRC_GetIdleState());
	}

	private final JRC_EventHandler JRC_Event_On_E_CMDLINE_DATA_IND = new JRC_EventHandler() {
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			JRC_Event_AT_CMDLINE_DATA_IND event_ex = (JRC_Event_AT_CMDLINE_DATA_IND) ev;
			// hand the command line to the parser and wait for the first command
			ctx.getParser().init(event_ex.m_cmdLine);
			// The parser must be initialised first, since the next state's data indication only
			// sets an offset into this line.
			ctx.JRC_SetState(ctx.getWaitForCmdRunState());
			return Result.XRET_PROCESSED;
		}
	};

	private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_AT_CMDLINE_DONE_IND = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			// A done indication that arrives before any line text returns to idle, the same as an
			// end indication.
			ctx.JRC_SetState(ctx.JRC_GetIdleState());
			return Result.XRET_PROCESSED;
		}
	};
	
	private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_AT_CMDLINE_END_IND = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			ctx.JRC_SetState(ctx.JRC_GetIdleState());
			return Result.XRET_PROCESSED;
		}
	};
	
	private final JRC_StateTransition m_stt[] = { 
			new JRC_StateTransition( JRC_EventId.E_JRC_AT_CMDLINE_DATA_IND, JRC_Event_On_E_CMDLINE_DATA_IND),
			new JRC_StateTransition( JRC_EventId.E_JRC_AT_CMDLINE_DONE_IND, JRC_Event_Idle_On_E_JRC_AT_CMDLINE_DONE_IND ),
			new JRC_StateTransition( JRC_EventId.E_JRC_AT_CMDLINE_END_IND, JRC_Event_Idle_On_E_JRC_AT_CMDLINE_END_IND ), 
	};

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public JRC_StateTransition[] getStateTransitionTable() {
		return m_stt;
	}

}
