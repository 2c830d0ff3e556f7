package com.galsatia.jrc;

import java.util.Vector;

/**
 * Runs the exit handlers' transition tables one at a time, starting at the given offset, then ends
 * the context thread and reports completion.
 */
public final class JRC_State_ExitWaitForHandlerEnd extends JRC_State {
	
	private JRC_Log m_log;
	
	/**
	 * Elements are JRC_StateTransition arrays; a null element means that step has no exit handler.
	 */
	private Vector m_stt;
	private int  m_off;

	public JRC_State_ExitWaitForHandlerEnd(JRC_Context context, JRC_State super_state) {
		super(context, super_state);
		m_log =  JRC_Log.getLogger("core.state.exit_waitForHandlerEnd");
		m_log.info("JRC_State_ExitWaitForHandlerEnd","constructor", "enter" );
	}

	private final JRC_EventHandler JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_REQ = new JRC_EventHandler() {
		
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			if( ev.getEventId() != JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId() )
				
				throw new JRC_UnexpectedEventException(ev);

			m_log.warning(  "WaitForExitHandlerEnd(" + ctx.getName() + "): EXIT STT was not handled" );
			// An unhandled terminate request skips to the next handler by moving the offset.
			m_off++;
			return nextExitHandler(ctx);
		}
	};
	
	private final JRC_EventHandler JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_IND = new JRC_EventHandler() {
		/**
		 * JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_IND
		 * <IND> saves the STTs of the exit handlers and starts processing
		 * them
		 */
		public Result handleJrcEvent(final JRC_Context ctx, JRC_Event ev) { 
			if( ev.getEventId() != JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND.getId() )
				throw new JRC_UnexpectedEventException(ev);

			JRC_Event_CONTEXT_TERMINATE_IND e = (JRC_Event_CONTEXT_TERMINATE_IND)ev;
			
			m_stt = e.m_events;
		    m_off = e.m_offset;
			
			m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): on CONTEXT_TERMINATE_IND" );

			// process the exit handler
			return nextExitHandler(ctx);
		}
	};

	
	private final JRC_EventHandler JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_RSP = new JRC_EventHandler() {
		
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event ev) {
			m_log.debug(  ">>  JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_RSP() " );

			if( ev.getEventId() != JRC_EventId.E_JRC_CONTEXT_TERMINATE_RSP.getId() ) {
				
				throw new JRC_UnexpectedEventException(ev);
			}

			m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): on CONTEXT_TERMINATE_RSP" );

			// exit handler has finished; go to the next handler
			m_off++;
			return nextExitHandler(ctx);
		}
	};

	
	
	private JRC_EventHandler.Result nextExitHandler(JRC_Context ctx)
	{
		// A null or empty list, or an offset at or beyond its end, means no handlers remain.
		// Example: with 2 tables and offset 2, termination finishes.
		if( m_stt == null || m_stt.size() <= 0 || m_off >= m_stt.size() )
		{
			m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): all exit handler done - terminate thread" );
			ctx.terminateThread();

			// The generic context finishes last and stops the JRC; every other context reports to
			// the generic context instead.
			if( ctx == JRC_GenericContext.getInstance() )
			{
				// the final exit handler has been overcome
				m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): terminate JRC" );

				// the last exit handler has finished
				JRC.getInstance().notifyStopped();
			}
			else
			{
				m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): send TERMINATE_RSP to generic instance" );

				// one event handler has finished - send event to the
				// listener JRC.
				JRC_Event_CONTEXT_TERMINATE_RSP rsp = new JRC_Event_CONTEXT_TERMINATE_RSP(ctx);
				JRC_GenericContext.getInstance().JRC_PostEvent(rsp);
			}
		}
		else
		{
			JRC_StateTransition[] pStt = (JRC_StateTransition[])m_stt.elementAt(m_off);

			if( pStt == null )
			{
				m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): no STT => send RSP event" );

				// post dummy RSP event because there is no exit handler
				JRC_Event_CONTEXT_TERMINATE_RSP rsp = new JRC_Event_CONTEXT_TERMINATE_RSP(ctx);
				// A null table posts its own response, so the offset advances without entering a
				// handler state.
				ctx.JRC_PostEvent(rsp);
			}
			else
			{
				JRC_Event_CONTEXT_TERMINATE_REQ req = new JRC_Event_CONTEXT_TERMINATE_REQ();
				JRC_StateExitHandlerInProgress next =
					new JRC_StateExitHandlerInProgress(ctx, pStt);

				m_log.info(  "WaitForExitHandlerEnd(" + ctx.getName() + "): => ExitHandlerInProgress" );

				// The request is posted before the state change, but it is dispatched to the new
				// in-progress state, whose table handles it.
				ctx.JRC_PostEvent(req);
				ctx.JRC_SetState(next);
			}
			
		}
		return JRC_EventHandler.Result.XRET_PROCESSED;
	}

	/*
	 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
	 */
	public final JRC_StateTransition[] getStateTransitionTable() {
		return new JRC_StateTransition[] { 
			new JRC_StateTransition(JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND, JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_IND ),
			new JRC_StateTransition(JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ, JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_REQ ),
			new JRC_StateTransition(JRC_EventId.E_JRC_CONTEXT_TERMINATE_RSP, JRC_Event_ExitWaitForHandlerEnd_On_E_JRC_CONTEXT_TERMINATE_RSP ) 
		};
	}

	/**
	 * <Name>StateExitHandlerInProgress
	 * 
	 * This state is the next state after an context-terminated-request was 
	 * send to the given context. If an context terminate request response is 
	 * received, the state <Name>ExitWaitForHandlerEnd is entered to start 
	 * the next context terminate request of the next event./state 
	 * 
	 */
	private class JRC_StateExitHandlerInProgress extends JRC_State  {

		private final JRC_StateTransition m_stt[] ;

		public JRC_StateExitHandlerInProgress(JRC_Context ctx,
				final JRC_StateTransition stt[]) {
			super(ctx, ctx.getWaitForExitHandlerEndState());
			m_stt =  stt ;
		}

		/*
		 * @see com.galsatia.jrc.JRC_State#getStateTransitionTable()
		 */
		public JRC_StateTransition[] getStateTransitionTable() {
			return m_stt;
		}

	}

}
