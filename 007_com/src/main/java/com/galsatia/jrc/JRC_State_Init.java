/*
 * Top-level start-up state of a context's state machine; it must be created with no parent state
 * and before the context holds an init state. The enter, exit, init and changed events only have
 * their id checked and are acknowledged. The task-initialized indication sends the generic
 * singleton context to its idle state and then posts a command init request. Every other context
 * goes to a no-link state whose parent is the context's init state. While here, I/O channel enable
 * or disable indications go to the generic fatal handler, and URC-buffer-pending indications are
 * deferred until the idle state.
 */
package com.galsatia.jrc;

/**
 * The Class JRC_State_Init.
 */
public final class JRC_State_Init
        extends  JRC_State
        {
        /**
         * Assigned in the constructor. The handler objects below read it only when they run, so it
         * is set by the time any handler logs.
         */
        private JRC_Log  m_log;

	/**
	 * Instantiates a new JRC init state.
	 *
	 * @param ctx the ctx
	 * @param pctx the pctx
	 */
        public JRC_State_Init( JRC_Context ctx, JRC_State pctx )
                {
                super( ctx, pctx );
                m_log = JRC_Log.getLogger( "core.state.init" );

                m_log.info( "JRC_State_Init", "constructor", "enter." );

                // The init state is the root of the hierarchy, so any non-null parent is rejected.
                if(  pctx != null )
                        {
                        throw new JRC_InvalidParameterException( "unexpected super state" );
                        }
                // Only one init state may exist per context. This constructor must therefore run
                // while the context still reports no init state; a second construction fails with
                // an unexpected-flow exception.
                if(  ctx.getInitState( ) != null )
                        {
                        throw new JRC_UnexpectedFlowException( );
                        }

                m_log.info( "JRC_State_Init", "constructor", "leave." );
                }


        /**
         * Acknowledges the state-machine init event. Unlike the other sanity checks in this class,
         * an id mismatch here raises a plain IllegalStateException rather than a
         * JRC_UnexpectedEventException.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JHSM_STATE_INIT =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JHSM_STATE_INIT] enter" );

                                /*
                                 * Sanity check
                                 */
                                if(  event.getEventId( ) != JRC_EventId.E_JHSM_STATE_INIT.getId( ) )
                                        {
                                        throw new IllegalStateException( "Unexpected event" );
                                        }

                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Enter needs no work in this state. The id check only guards against the table routing a
         * different event to this handler.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JHSM_STATE_ENTER =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JHSM_STATE_ENTER] enter" );

                                /*
                                 * Sanity check
                                 */
                                if(  event.getEventId( ) != JRC_EventId.E_JHSM_STATE_ENTER.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }

                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Exit needs no cleanup here, since the state holds nothing but its logger. It only checks
         * the id and acknowledges.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JHSM_STATE_EXIT =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JHSM_STATE_EXIT] enter" );

                                /*
                                 * Sanity check
                                 */
                                if(  event.getEventId( ) != JRC_EventId.E_JHSM_STATE_EXIT.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }

                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * The state-changed notification is accepted without action after the id check.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JHSM_STATE_CHANGED =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JHSM_STATE_CHANGED] enter" );

                                /*
                                 * Sanity check
                                 */
                                if(  event.getEventId( ) != JRC_EventId.E_JHSM_STATE_CHANGED.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }

                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Ends start-up. The path depends on whether the event's context is the generic singleton,
         * compared by identity.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND] enter" );

                                /*
                                 * Sanity check
                                 */
                                if(  event.getEventId( ) != JRC_EventId.E_JRC_TASK_INITIALIZED_IND.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }

                                /*
                                 * Complete AT command processing engine initialization
                                 * Post Event JRC_Event_COMMAND_INIT_REQ
                                 */
                                if(  ctx == JRC_GenericContext.getInstance( ) )
                                        {
                                        m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND] ctx == JRC_GenericContext.getInstance( )" );

                                        /*
                                         * Change state
                                         */
                                        m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND] JRC_SetState" );
                                        // The state is switched to idle before COMMAND_INIT_REQ is
                                        // posted. This is the same order used by the no-link and
                                        // wait-for-handler-end paths.
                                        ctx.JRC_SetState( ctx.JRC_GetIdleState( ) );
                                        m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND] JRC_SetState done" );

                                        /*
                                         * Post event E_JRC_COMMAND_INIT_REQ
                                         */
                                        ctx.JRC_PostEvent( new JRC_Event_COMMAND_INIT_REQ( ) );
                                        }

                                /*
                                 * other contexts go to the no link state
                                 */
                                else
                                        {
                                        // Non-generic contexts wait for their I/O channel first.
                                        // The no-link state is given ctx.getInitState() as its
                                        // parent because its constructor rejects any other parent.
                                        m_log.debug( "[JRC_State_Init] [JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND] ctx != JRC_GenericContext.getInstance( )" );

                                        /*
                                         * Change state
                                         */
                                        ctx.JRC_SetState( new JRC_State_NoLink( ctx, ctx.getInitState( ) ) );
                                        }


                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


	/**
	 * Gets the state transition table.
	 *
	 * @return the state transition table
	 */
        public final JRC_StateTransition[] getStateTransitionTable( )
                {
                // A new array is built on each call. Only the task-initialized indication leaves
                // this state. Channel enable/disable indications arriving this early are treated
                // as fatal, and pending URC output is held back until idle.
                return  new JRC_StateTransition[]
                        {
			new JRC_StateTransition( JRC_EventId.E_JHSM_STATE_INIT, this.JRC_Event_Init_On_E_JHSM_STATE_INIT ),
			new JRC_StateTransition( JRC_EventId.E_JHSM_STATE_ENTER, this.JRC_Event_Init_On_E_JHSM_STATE_ENTER ),
			new JRC_StateTransition( JRC_EventId.E_JHSM_STATE_EXIT, this.JRC_Event_Init_On_E_JHSM_STATE_EXIT ),
			new JRC_StateTransition( JRC_EventId.E_JHSM_STATE_CHANGED, this.JRC_Event_Init_On_E_JHSM_STATE_CHANGED ),

			new JRC_StateTransition( JRC_EventId.E_JRC_TASK_INITIALIZED_IND, this.JRC_Event_Init_On_E_JRC_TASK_INITIALIZED_IND ),
			new JRC_StateTransition( JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND, JRC_GenericEventHandler.JRC_Event_FatalEvent ),
			new JRC_StateTransition( JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND, JRC_GenericEventHandler.JRC_Event_FatalEvent ),
			new JRC_StateTransition( JRC_EventId.E_JRC_URC_BUFFER_PENDING_IND, JRC_GenericEventHandler.JRC_Event_DeferEventUntilIdleState )

                        };
                }

        }
