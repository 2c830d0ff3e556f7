/*
 * Finishes an AT command line once its final result code has been sent. It reads out and clears
 * the response buffer, then passes the response bytes and a success flag to the factory.
 * Afterwards it either returns the context to idle or, if a termination was requested while the
 * line was running, starts the termination.
 */
package com.galsatia.jrc;

import java.io.UnsupportedEncodingException;

public class JRC_State_AtCmdlineProcessingWaitForCmdLineDone extends JRC_State {

	private JRC_Log m_log;

	public JRC_State_AtCmdlineProcessingWaitForCmdLineDone(JRC_Context context) {
		super(context, context.JRC_GetIdleState());
		m_log = JRC_Log.getLogger("core.cmdline.processing");
	}

	private final JRC_EventHandler JRC_Event_On_E_FINAL_RESULT_CODE_SENT_IND = new JRC_EventHandler() {
		public JRC_EventHandler.Result handleJrcEvent(final JRC_Context ctx, JRC_Event ev) {

			JRC_Event_FINAL_RESULT_CODE_SENT_IND finalResultCodeSentEvent = (JRC_Event_FINAL_RESULT_CODE_SENT_IND) ev;
			// The final result code is written into the buffer before its text is copied out and
			// the buffer reset, so the buffer is empty for the next command line.
			ctx.getResponseBuffer().putFinalResultCode(ctx);
			String responseString = ctx.getResponseBuffer().getRspStrBuf().toString();
			ctx.getResponseBuffer().reset();
			
			// Only an OK result code counts as success; any other code, or a null one, leaves ok
			// false, and the cases differ only in what is logged.
			boolean ok = false;
			if (finalResultCodeSentEvent.m_resultCode == JRC_ResultCode.OK) {
				ok = true;
				m_log.debug("cmdline done - OK");
			} else if (finalResultCodeSentEvent.m_resultCode != null) {
				m_log.debug("cmdline done - rc = " + responseString);
			} else { // m_resultCode == null
				m_log.debug("cmdline done - ERROR");
			}
			
			try {
				JRC_Factory.getInstance().finishCmdLineParsing(ctx, ok, responseString.getBytes("US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				throw new JRC_Exception("character encoding US-ASCII is not supported");
			}

			// Asks the JVM for a garbage collection after each finished command line.
			Runtime.getRuntime().gc();

			if (ctx.isTerminating()) {
				m_log.debug("WaitForCmdLineDone: terminating on On_E_FINAL_RESULT_CODE_SENT_IND");
				// The request recorded earlier through setTerminationRequest is acted on here by
				// calling the context's terminate handler directly, instead of going to idle.
				ctx.handleTerminateReqEvent(new JRC_Event_CONTEXT_TERMINATE_REQ());
			} else {
				ctx.JRC_SetState(ctx.JRC_GetIdleState());
			}

			return Result.XRET_PROCESSED;
		}
	};

	private final JRC_EventHandler JRC_Event_On_E_JRC_CONTEXT_TERMINATE_REQ = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			m_log.debug("WaitForCmdLineDone: terminate JRC while waiting for command line done");
			ctx.setTerminationRequest(true);
			return Result.XRET_PROCESSED;
		}
	};

	private final JRC_StateTransition m_stt[] = { 
			new JRC_StateTransition( JRC_EventId.E_JRC_FINAL_RESULT_CODE_SENT_IND, JRC_Event_On_E_FINAL_RESULT_CODE_SENT_IND),
			new JRC_StateTransition( JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ, JRC_Event_On_E_JRC_CONTEXT_TERMINATE_REQ), 
	};

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public JRC_StateTransition[] getStateTransitionTable() {
		return m_stt;
	}

}
