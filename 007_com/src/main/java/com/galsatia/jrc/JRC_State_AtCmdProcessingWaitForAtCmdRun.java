/*
 * Waits between the AT commands of a command line that the parser already holds, and routes the
 * events that arrive meanwhile. A data indication sets the parser's offset into the line and posts
 * a run indication. This same state answers the run indication by switching to a new
 * JRC_State_AtCmdProcessing and posting the event again. A command-line-done indication writes the
 * final result code and hands off to the wait-for-command-line-done state, while an end indication
 * drops straight back to idle. A terminate request only marks the context, leaving shutdown to the
 * later state.
 */
package com.galsatia.jrc;

public class JRC_State_AtCmdProcessingWaitForAtCmdRun extends JRC_State {
	
	
	private boolean m_terminate_requested = false;
	
	private JRC_Log m_log;
	
	public JRC_State_AtCmdProcessingWaitForAtCmdRun(JRC_Context context) {
		// The idle state is passed to the base class as this state's super state.
		super(context, context.JRC_GetIdleState());
		m_log = JRC_Log.getLogger("core.cmdline.processing");
	}
	
	
	private final JRC_EventHandler JRC_Event_On_E_AT_CMD_DATA_IND = new JRC_EventHandler() {
        public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
        	if (m_terminate_requested) {
				m_log.debug("JRC is terminating - abort command line parsing");
				JRC_Factory.getInstance().setCommandResult(ctx, 0, 0);
			}

            JRC_Event_AT_CMD_DATA_IND  event_ex = (JRC_Event_AT_CMD_DATA_IND)ev;
            int cmdlineOff = event_ex.m_cmdlineOffset;
            // The offset carried by the event tells the parser where in the stored command line
            // the next command starts.
            ctx.getParser().setCmdLineOffset(cmdlineOff);
            ctx.JRC_PostEvent(new JRC_Event_AT_CMD_RUN_IND());
            return Result.XRET_PROCESSED;
        }
    };
    private final JRC_EventHandler JRC_Event_On_E_AT_CMD_RUN_IND = new JRC_EventHandler() {
        public Result handleJrcEvent (JRC_Context ctx, JRC_Event ev) {
            ctx.JRC_SetState(new JRC_State_AtCmdProcessing(ctx));
            
            // repost the event so that the new state handles it
            ctx.JRC_PostEvent(ev);
            
            return Result.XRET_PROCESSED;
        }
    };
    private final JRC_EventHandler JRC_Event_On_E_AT_CMDLINE_DONE_IND = new JRC_EventHandler() {
        public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {

            JRC_Event_AT_CMDLINE_DONE_IND event_ex = (JRC_Event_AT_CMDLINE_DONE_IND)ev;
            // When m_ok is set, the event's own result code is ignored and OK is used, so a
            // successful line is always reported as OK.
            JRC_FinalResultCode finalResultCode = event_ex.m_ok   ? JRC_ResultCode.OK
                                                  : event_ex.m_resultCode;

            if ( event_ex.m_ok ) {
            	JRC_ResponseBuffer responseBuffer = ctx.getResponseBuffer();
            	responseBuffer.setFinalResultCode(ctx, JRC_ResultCode.OK);
            }
         
            // write the final result code to the response buffer
            ctx.getResponseBuffer().putFinalResultCode(ctx);
            
            JRC_Event_FINAL_RESULT_CODE_SENT_IND indicateFinalResultCodeTxedInd = new JRC_Event_FINAL_RESULT_CODE_SENT_IND(finalResultCode);
            // The wait-for-command-line-done state and the sent-indication carrying
            // finalResultCode go to the transmit call; that state's table is the one that handles
            // this indication.
            ctx.JRC_TxBuf_TransmitData_Secure(ctx.getWaitForCmdLineDoneState(), indicateFinalResultCodeTxedInd);
            
            return Result.XRET_PROCESSED;
        }
    };
    private final JRC_EventHandler JRC_Event_On_E_JRC_CONTEXT_TERMINATE_REQ = new JRC_EventHandler() {
        public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
            m_log.debug("WaitForAtCmdRun: terminate JRC while waiting for next command or command line done");
            // Only the flag is set here; the wait-for-command-line-done state checks it after the
            // final result code is sent and then starts the termination.
            ctx.setTerminationRequest(true);
            return Result.XRET_PROCESSED;
        }
    };
    private final JRC_EventHandler JRC_Event_On_E_AT_CMDLINE_END_IND = new JRC_EventHandler() {
        public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
            m_log.debug("WaitForAtCmdRun: commandline reset");
            // Returns to idle without writing any final result code.
            ctx.JRC_SetState(ctx.JRC_GetIdleState());
            return Result.XRET_PROCESSED;
        }
    };

    private final JRC_EventHandler JRC_Event_On_E_AT_CMD_DONE_IND = new JRC_EventHandler() {
        public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
            // A command-done indication is consumed here with no action.
            return Result.XRET_PROCESSED;
        }
    };

    private final JRC_StateTransition m_stt[] = { 
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_DATA_IND, JRC_Event_On_E_AT_CMD_DATA_IND),
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_RUN_IND, JRC_Event_On_E_AT_CMD_RUN_IND),
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMDLINE_DONE_IND, JRC_Event_On_E_AT_CMDLINE_DONE_IND), 
			new JRC_StateTransition(JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ, JRC_Event_On_E_JRC_CONTEXT_TERMINATE_REQ),
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMDLINE_END_IND, JRC_Event_On_E_AT_CMDLINE_END_IND),
			new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_DONE_IND, JRC_Event_On_E_AT_CMD_DONE_IND)
    };

	
	/* @see com.galsatia.jrc.JRC_State#getStateTransitionTable() */
	public JRC_StateTransition[] getStateTransitionTable() {
		return m_stt;
	}

}
