/*
 * Child of the idle state that waits for URC output to be flushed. If an AT command line starts
 * meanwhile, the context switches to its non-idle wait-for-flush state. When the flush indication
 * arrives, it ends URC handling on the context and re-enables the scanner, logging an error if
 * that fails and carrying on. It then resets the response buffer and returns to the idle state.
 */
package com.galsatia.jrc;

/**
 * urc output state
 */
public class JRC_State_UrcOutputWaitForUrcFlushed
        extends  JRC_State
        {
        /**
         * Used only to report a failed scanner re-enable.
         */
        private JRC_Log  m_log;

	/**
	 * urc output state
	 *
	 * @param ctx JRC context
	 */
        public JRC_State_UrcOutputWaitForUrcFlushed( JRC_Context ctx )
                {
                // The parent is the context's idle state.
                super( ctx, ctx.JRC_GetIdleState( ) );
                m_log = JRC_Log.getLogger( "core.urc" );
                }

        /**
         * upon start of an at command line, keep waiting for the urc flush in the non idle state
         */
        private final JRC_EventHandler JRC_Event_On_E_CMDLINE_START_IND = new JRC_EventHandler( )
                {
                public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                        {
                        // Hands the wait over to the context's non-idle variant and does not
                        // itself check the event id.
                        ctx.JRC_SetState( ctx.getWaitForUrcFlushedNonIdle( ) );

                        return JRC_EventHandler.Result.XRET_PROCESSED;
                        }
                };

        private final JRC_EventHandler JRC_Event_On_E_URC_FLUSHED_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                // URC handling is ended before the scanner is re-enabled and the
                                // buffer reset.
                                ctx.onUrcEnd( );
                                
                                // A false result is only logged. The buffer reset and the return
                                // to idle happen regardless.
                                if( !JRC_Factory.getInstance( ).enableScanner( ctx ) )
                                        {
                                        m_log.error( "ERROR - scanner could not be enabled again" );
                                        }
                                
                                // discard buffered responses
                                ctx.getResponseBuffer( ).reset( );
                                
                                // Idle is entered after the reset, so no discarded response is
                                // carried into idle.
                                ctx.JRC_SetState( ctx.JRC_GetIdleState( ) );
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


	/**
	 * Gets the state transition table.
	 *
	 * @return the state transition table
	 */
        public JRC_StateTransition[] getStateTransitionTable( )
                {
                // Returns the same per-instance array on each call. Because m_stt is declared
                // after the handler fields, their values are already assigned when it is
                // initialised.
                return m_stt;
                }

	/** The m stt. */
	private final JRC_StateTransition[] m_stt =
                {
                new JRC_StateTransition( JRC_EventId.E_JRC_AT_CMDLINE_START_IND, JRC_Event_On_E_CMDLINE_START_IND ),
                new JRC_StateTransition( JRC_EventId.E_JRC_URC_FLUSHED_IND, JRC_Event_On_E_URC_FLUSHED_IND )
                };
        }
