/*
 * Final step of a command line. When the final result code has been sent, the handler turns the
 * event's result code into the response buffer's final result code text. It passes that text as
 * US-ASCII bytes to the factory's finishCmdLineParsing and then returns the context to the idle
 * state.
 */
package com.galsatia.jrc;

import java.io.UnsupportedEncodingException;

public class JRC_State_AtCmdParsedWaitForResultCodeSent 
extends JRC_State 
{
	private JRC_Log m_log = JRC_Log.getLogger("core.parser");
	
	public JRC_State_AtCmdParsedWaitForResultCodeSent(JRC_Context ctx, JRC_State superState)
	{
		super(ctx, superState);
	}

	public JRC_StateTransition[] getStateTransitionTable()
	{
		return new JRC_StateTransition[]
		    {
			    new JRC_StateTransition(JRC_EventId.E_JRC_FINAL_RESULT_CODE_SENT_IND, JRC_Event_AtCmdParsedWaitForResultCodeSent_On_E_RESPONSE_BUFFER_SENT_IND)
		    };
	}
	
	/**
	 * Implementation for:
	 * - E_RESPONSE_BUFFER_SENT_IND
	 */
	private final JRC_EventHandler JRC_Event_AtCmdParsedWaitForResultCodeSent_On_E_RESPONSE_BUFFER_SENT_IND = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			JRC_Event_RESPONSE_BUFFER_SENT_IND e = (JRC_Event_RESPONSE_BUFFER_SENT_IND)event;
			String rc;
			boolean ok = false;
			
			ctx.getResponseBuffer().reset();
			
			// Only OK marks the line as successful. Any other code, and a missing one (which falls
			// back to ERROR), reaches finishCmdLineParsing with ok false.
			if (e.m_resultCode == JRC_ResultCode.OK) {
				rc = ctx.getResponseBuffer().getFinalResultCode(ctx, JRC_ResultCode.OK);
				ok = true;
				m_log.debug("cmdline done - OK");
			} else if (e.m_resultCode != null) {
				rc = ctx.getResponseBuffer().getFinalResultCode(ctx, e.m_resultCode);
				// Only the non-OK branch loses a leading CR LF pair; the OK text and the ERROR
				// fallback are passed on exactly as returned.
				if (rc.startsWith("\r\n"))
					rc = rc.substring("\r\n".length());
				m_log.debug("cmdline done - rc = " + rc);
			} else {
				rc = ctx.getResponseBuffer().getFinalResultCode(ctx, JRC_ResultCode.ERROR);
				m_log.debug("cmdline done - ERROR");				
			}
			
			try {
				JRC_Factory.getInstance().finishCmdLineParsing(ctx, ok, rc.getBytes("US-ASCII"));
			} catch (UnsupportedEncodingException e1) 
			{
				// The checked encoding exception is rethrown as JRC_Exception; the state has not
				// been changed yet, because JRC_SetState comes later.
				throw new JRC_Exception("character encoding US-ASCII is not supported");
			}			
			
			// reclaim heap memory
			Runtime.getRuntime().gc();
			
			// Next: return to idle-state
			ctx.JRC_SetState(ctx.JRC_GetIdleState());
			
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};
}
