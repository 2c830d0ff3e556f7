/*
 * State active while data mode is being left, with its parent chosen by the caller. An escape
 * sequence, when the data mode supports one, posts DATA_MODE_LEAVE_IND with false. A DTR drop
 * posts it according to the current AT&D setting. A DATA_MODE_LEAVE_IND arriving here is simply
 * consumed. DATA_MODE_LEFT_IND passes the event's continue state and continue event to the data
 * mode's leaveDataMode.
 */
package com.galsatia.jrc;

/**
 * Waits until data mode has been left; handles escape sequence
 * and dtr line changes meanwhile.
 *
 */
public class JRC_State_WaitForDataModeLeft
        extends  JRC_State
        {
	/**
	 * Instantiates a new JRC data mode state.
	 *
	 * @param ctx  JRC context
	 * @param pctx parent state
	 */
        public JRC_State_WaitForDataModeLeft( JRC_Context ctx, JRC_State pctx )
                {
                // No checks are made on the parent.
                super( ctx, pctx );
                }

        /**
         * A leave request that arrives while already leaving is absorbed without action.
         */
        private final JRC_EventHandler JRC_Event_On_E_DATA_MODE_LEAVE_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                /*                            
                                 * intentionally empty
                                 */
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };

        /**
         * Ignored unless the current data mode supports an escape sequence. The flag is false, the
         * same value used for the retain-connection DTR setting.
         */
        private final JRC_EventHandler JRC_Event_On_E_ESCAPE_SEQUENCE_DETECTED_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                if(  ctx.getDataMode( ).supportsEscapeSequence( ) )
                                        {
                                        ctx.JRC_PostEvent( new JRC_Event_DATA_MODE_LEAVE_IND( false ) );
                                        }

                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };
        /**
         * Acts only when the data mode supports the DTR line and the new DTR state is false. A DTR
         * rise is ignored.
         */
        private final JRC_EventHandler JRC_Event_On_E_DTR_STATE_CHANGED_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                // A JRC_Event_DTR_STATE_CHANGED_IND is assumed without an id
                                // check; another event type makes this cast throw.
                                JRC_Event_DTR_STATE_CHANGED_IND tmp = (JRC_Event_DTR_STATE_CHANGED_IND) event;
                                if(    ctx.getDataMode( ).supportsDtrLine( ) 
                                    && ( tmp.m_dtrState == false )
                                    )
                                        {

                                        // Stays null for the ignore setting, in which case nothing
                                        // is posted.
                                        JRC_Event_DATA_MODE_LEAVE_IND result = null;

                                        // dtr line got off
                                        JRC_ParameterDTRMode param = (new JRC_ParameterDTRMode( )).getCurrentSetting( ctx );

                                        // M_DTR_Mode_Ignore_DTR
                                        if( param == JRC_ParameterDTRMode.ignoreDtrLineStatus )
                                                {
                                                // intentionally empty
                                                }
                                        // M_DTR_Mode_Goto_CMD_Mode_And_Keep_Data_Mode
                                        else
                                        if( param == JRC_ParameterDTRMode.enterCommandModeAndRetainDataConnection )
                                                {
                                                // Retain-connection setting: leaves with false.
                                                result = new JRC_Event_DATA_MODE_LEAVE_IND( false );
                                                }
                                        // M_DTR_Mode_Goto_CMD_Mode_And_Hang_Up
                                        else
                                        if( param == JRC_ParameterDTRMode.disconnectDataConnectionAndEnterCommandMode )
                                                {
                                                // Disconnect setting: leaves with true, the only
                                                // path that passes true.
                                                result = new JRC_Event_DATA_MODE_LEAVE_IND( true );
                                                }
                                        else
                                                {
                                                // Any other AT&D value is rejected with an exception
                                                // instead of being ignored.
                                                throw new JRC_Exception( "unexpected AT&D value" );
                                                }

                                        if( result != null )
                                                {
                                                ctx.JRC_PostEvent( result );
                                                }
                                        }
                                return JRC_EventHandler.Result.XRET_PROCESSED;
                                }
                        };


        /**
         * Completes the exit by handing the continuation to the data mode.
         */
        private final JRC_EventHandler JRC_Event_On_E_DATA_MODE_LEFT_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                // Also cast without an id check. The continue state and event may
                                // be whatever the sender set.
                                JRC_Event_DATA_MODE_LEFT_IND tmp = (JRC_Event_DATA_MODE_LEFT_IND) event;
                                JRC_State target = tmp.getContinueState( );
                                JRC_Event cont   = tmp.getContinueEvent( );

                                ctx.getDataMode( ).leaveDataMode( target, cont );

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
                // Returns the same per-instance array on each call; it is filled after the handler
                // fields, which are declared above it.
                return m_stt;
                }

	/** The m stt. */
	private final JRC_StateTransition[] m_stt =
                {
                new JRC_StateTransition( JRC_EventId.E_JRC_ESCAPE_SEQUENCE_DETECTED_IND, JRC_Event_On_E_ESCAPE_SEQUENCE_DETECTED_IND ),
                new JRC_StateTransition( JRC_EventId.E_JRC_DTR_STATE_CHANGED_IND, JRC_Event_On_E_DTR_STATE_CHANGED_IND ),
                new JRC_StateTransition( JRC_EventId.E_JRC_DATA_MODE_LEFT_IND, JRC_Event_On_E_DATA_MODE_LEFT_IND ),
                new JRC_StateTransition( JRC_EventId.E_JRC_DATA_MODE_LEAVE_IND, JRC_Event_On_E_DATA_MODE_LEAVE_IND )
                };
        }
