/*
 * Covers the end of one command. The end indication's result code is queued for transmission as a
 * final-result-code-sent event, and the state stays here until that event arrives. When it does,
 * the command result is reported to the factory and the state moves to wait-for-done. A
 * command-line-done indication goes straight to idle, and unhandled events fall to the idle super
 * state.
 */
package com.galsatia.jrc;

public class JRC_State_AtCmdProcessingWaitForAtCmdEnd 
extends JRC_State 
{
	private JRC_Log m_log = JRC_Log.getLogger("core.cmdline.processing");

	public JRC_State_AtCmdProcessingWaitForAtCmdEnd(JRC_Context ctx)
	{
		super(ctx, ctx.JRC_GetIdleState());
	}


// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Implementation for:
	 * - E_JRC_AT_CMD_END_IND
	 */
	private final JRC_EventHandler JRC_Event_On_E_AT_CMD_END_IND = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			JRC_Event_AT_CMD_END_IND ind = (JRC_Event_AT_CMD_END_IND)event;

			// create event for TX event queue
			JRC_Event_FINAL_RESULT_CODE_SENT_IND eventTx;
			
			// send result code				
			eventTx = new JRC_Event_FINAL_RESULT_CODE_SENT_IND(ind.m_resultCode);
			
			// schedule event for transmission
			ctx.JRC_TxBuf_TransmitData_Secure(ctx.JRC_GetState(), eventTx);
			
			return JRC_EventHandler.Result.XRET_PROCESSED; 
		}
	};

// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Implementation for:
	 * - E_JRC_FINAL_RESULT_CODE_SENT_IND
	 */
	private final JRC_EventHandler JRC_Event_On_E_FINAL_RESULT_CODE_SENT_IND = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			JRC_Event_FINAL_RESULT_CODE_SENT_IND ind = (JRC_Event_FINAL_RESULT_CODE_SENT_IND)event;				

			// onActivityEnd runs for both outcomes, before the result is recorded.
			ctx.onActivityEnd();
			
			// A non-OK code is stored as the final result code and reported with result value 2.
			// OK first skips any separator before a concatenated command and then reports value 1,
			// so the parsed bytes are read after the skip.
			if (ind.m_resultCode != JRC_ResultCode.OK) {
				m_log.debug("cmd end - error");
				ctx.getResponseBuffer().setFinalResultCode(ctx,ind.m_resultCode);					
				JRC_Factory.getInstance().setCommandResult(ctx, ctx.getParser().getParsedBytes(), 2);
			} else { // Check for concatenated AT command
				m_log.debug("cmd end - ok");
				ctx.getParser().skipConcatenatedCommandSeparator();
				JRC_Factory.getInstance().setCommandResult(ctx, ctx.getParser().getParsedBytes(), 1);
			}
			
			// Both outcomes move to wait-for-done, whose handler then continues or aborts the
			// command line.
			ctx.JRC_SetState(ctx.getWaitForCmdDoneState());
			
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};

// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Implementation for:
	 * - E_JRC_AT_CMDLINE_DONE_IND
	 */
	private final JRC_EventHandler JRC_Event_On_E_JRC_AT_CMDLINE_DONE_IND = new JRC_EventHandler()
	{
		// Leaves directly for idle without reporting any command result.
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			// switch to idle state
			ctx.JRC_SetState(ctx.JRC_GetIdleState());
			
			// done
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};
	
// ----------------------------------------------------------------------------------------------------------------
	private final JRC_StateTransition[] m_stt = 
	{
        new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_END_IND,				JRC_Event_On_E_AT_CMD_END_IND),
        new JRC_StateTransition(JRC_EventId.E_JRC_FINAL_RESULT_CODE_SENT_IND,	JRC_Event_On_E_FINAL_RESULT_CODE_SENT_IND),
        new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMDLINE_DONE_IND,			JRC_Event_On_E_JRC_AT_CMDLINE_DONE_IND),
	};


	public JRC_StateTransition[] getStateTransitionTable()
	{
		return m_stt;
	}


	
}
