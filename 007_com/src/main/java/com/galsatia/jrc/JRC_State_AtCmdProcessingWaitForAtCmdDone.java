/*
 * Waits for a command to report completion, then steers the command line. An ignored indication
 * moves straight to the wait-for-run state. Otherwise the factory is first told to continue
 * parsing on success or to abort it on failure, and then the state moves on the same way.
 */
package com.galsatia.jrc;

public class JRC_State_AtCmdProcessingWaitForAtCmdDone 
extends JRC_State 
{
	private JRC_Log m_log = JRC_Log.getLogger("core.cmdline.processing");

	public JRC_State_AtCmdProcessingWaitForAtCmdDone(JRC_Context ctx)
	{
		// Unhandled events go to the idle state, which is given here as the super state.
		super(ctx, ctx.JRC_GetIdleState());
	}


// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Implementation for:
	 * - E_JRC_AT_CMD_DONE_IND
	 */
	private final JRC_EventHandler JRC_Event_On_E_AT_CMD_DONE_IND = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			JRC_Event_AT_CMD_DONE_IND ind = (JRC_Event_AT_CMD_DONE_IND)event;
			
			// An ignored indication skips both continue and abort, leaving parsing where it is.
			if (ind.m_ignore) {
				ctx.JRC_SetState(ctx.getWaitForCmdRunState());
				return JRC_EventHandler.Result.XRET_PROCESSED;				
			}
			
			if (ind.m_ok) {
				m_log.debug("continueCmdLineParsing on E_AT_CMD_DONE_IND");
				JRC_Factory.getInstance().continueCmdLineParsing(ctx);							
			}
			else {
				// set error rc, if not given one
				if (ctx.getResponseBuffer().getFinalResultCode(ctx) == null)
					ctx.getResponseBuffer().setFinalResultCode(ctx, ind.m_rc);
				
				// On failure a final result code that is already set is kept; ind.m_rc fills it
				// only when it is empty, before parsing is aborted.
				m_log.debug("abortCmdLineParsing on E_AT_CMD_DONE_IND");				
				JRC_Factory.getInstance().abortCmdLineParsing(ctx);				
			}
			
			ctx.JRC_SetState(ctx.getWaitForCmdRunState());
			
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};
	
	
// ----------------------------------------------------------------------------------------------------------------
	private final JRC_StateTransition[] m_stt = 
	{
        new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_DONE_IND,		JRC_Event_On_E_AT_CMD_DONE_IND),
	};


	public JRC_StateTransition[] getStateTransitionTable()
	{
		return m_stt;
	}
}
