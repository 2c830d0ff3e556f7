/*
 * Start-up state for non-generic contexts, a child of the init state, that waits for the I/O
 * channel to be enabled. On entry it raises an unexpected-flow exception if the context is the
 * generic singleton. On channel enable it switches to the idle state and then posts a command init
 * request. Pending URC output is deferred until idle.
 */
package com.galsatia.jrc;

/**
 * <p>Title: JRC_State_NoLink</p>
 * <p>Description: waits until the I/O channel gets enabled </p>
 *
 */
public final class JRC_State_NoLink
        extends  JRC_State
        {


        /**
         * On entry, checks that the event id matches and that the state is not being used for the
         * generic context.
         */
        private JRC_EventHandler JRC_Event_NoLink_On_E_JHSM_STATE_ENTER =
                new JRC_EventHandler( )
                        {
                        public final JRC_EventHandler.Result handleJrcEvent(  JRC_Context context, JRC_Event event )
                                {
                             /*
                              * Sanity check
                              */
                              if(  event.getEventId( ) != JRC_EventId.E_JHSM_STATE_ENTER.getId( ) )
                                      {
                                      throw new JRC_UnexpectedEventException( event );
                                      }

                              // The generic context is routed straight to idle by the init paths,
                              // so reaching no-link with it is treated as a flow error.
                              if(  context == JRC_GenericContext.getInstance( ) )
                                      {
                                      throw new JRC_UnexpectedFlowException( );
                                      }

                                /*                          
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Leaves no-link once the channel is enabled. The state is switched to idle first and the
         * COMMAND_INIT_REQ is posted after it.
         */
        private final JRC_EventHandler JRC_Event_NoLink_On_E_JRC_IO_CHANNEL_ENABLE_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context context, JRC_Event event )
                                {
                                /*
                                 * Sanity check
                                 */
                                if( event.getEventId() != JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND.getId() )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }

                                /*
                                 * Change state
                                 */
                                context.JRC_SetState( context.JRC_GetIdleState( ) );

                                /*
                                 * Post the init request after the change to the idle state
                                 */
                                context.JRC_PostEvent( new JRC_Event_COMMAND_INIT_REQ( ) );

                                /*
                                 * return XRET_PROCESSED
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Instantiates a new JRC no link state.
         *
         * @param ctx  JRC context
         * @param pctx parent state
         */
        public JRC_State_NoLink( JRC_Context ctx, JRC_State pctx )
                {
                // The parent is passed to the base state before it is checked, so an invalid
                // parent throws only after base construction.
                super( ctx, pctx );

                // The parent must be the exact init-state instance of this context, compared by
                // identity.
                if(  pctx != ctx.getInitState( ) )
                        {
                        throw new JRC_InvalidParameterException( "unexpected super state" );
                        }
                }


	/**
	 * Gets the state transition table.
	 *
	 * @return the state transition table
	 */
        public final JRC_StateTransition[] getStateTransitionTable( )
                {
                // Built anew on each call. Only the channel-enable indication moves the context
                // out of this state.
                return  new JRC_StateTransition[]
                        {
                        new JRC_StateTransition( JRC_EventId.E_JHSM_STATE_ENTER, this.JRC_Event_NoLink_On_E_JHSM_STATE_ENTER ),

                        new JRC_StateTransition( JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND, this.JRC_Event_NoLink_On_E_JRC_IO_CHANNEL_ENABLE_IND ),

                        new JRC_StateTransition( JRC_EventId.E_JRC_URC_BUFFER_PENDING_IND, JRC_GenericEventHandler.JRC_Event_DeferEventUntilIdleState )
                        };
                }


        }
