package com.galsatia.jrc;

/**
 * Wait for the XON indication from the channel, this does
 * the same as the TXDATA_EMPTY stuff
 *
 */
public final class JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND
        extends  JRC_State
        {
        private JRC_Log  m_logbuf;
        private boolean m_complete;
        
	/**
	 * Instantiates a new JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND.
	 *
	 * @param ctx the ctx
	 * @param pctx the pctx
	 */
	public JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND( JRC_Context ctx, JRC_State pctx )
                {
                // By default m_complete is false.
                this(  ctx, pctx, false );
                }


	
	/**
	 * Instantiates a new JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND.
	 *
	 * @param ctx the ctx
	 * @param pctx the parent state
	 * @param complete passed on when checking for waiting transmit data
	 */
        public JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND( JRC_Context ctx, JRC_State pctx, boolean complete )
                {
                super( ctx, pctx );

                // Logs under the response-buffer logger, since this state drives transmit-buffer
                // continuation.
                m_logbuf = JRC_Log.getLogger( "core.rspbuf" );
                
                this.m_complete = complete;    
                }

        
        private final JRC_EventHandler JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND_On_E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND = 
                new JRC_EventHandler( )
                {
		public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                        {
                        m_logbuf.debug( ">>  JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND_On_E_JRC_IO_CHANNEL_XON_IND() ");
                        /*
                         * Sanity check        
                         */        
                        if (event.getEventId( ) != JRC_EventId.E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND.getId( ) )
                                {
                                throw new JRC_UnexpectedEventException( event );
                                }        
                        // Transmission continues only if secure internal data is still waiting for
                        // the given completeness flag; otherwise the event is absorbed.
                        if( ctx.jrc_TxBuf_TransmitData_Secure_Internal_Waiting( m_complete ) )
                                {
                                m_logbuf.debug( "E_JRC_IO_CHANNEL_XON_IND_On_E_JRC_IO_CHANNEL_XON_IND - continue");
                                
                                ctx.jrc_TxBuf_TransmitData_Secure_Internal_Continue( ); 
                                }
                        		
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
                return  new JRC_StateTransition[]
                        {
                        new JRC_StateTransition( JRC_EventId.E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND, this.JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND_On_E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND )
                        };
                }
    
        }
