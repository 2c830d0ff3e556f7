package com.galsatia.jrc;

/**
 * The Class JRC_State_WaitFor_E_JRC_AT_CMD_DONE_IND.
 */
public final class JRC_State_WaitFor_E_JRC_AT_CMD_DONE_IND
        extends  JRC_State
        {

	/**
	 * Instantiates a new state waiting for the at command done indication.
	 *
	 * @param ctx the ctx
	 * @param pctx the pctx
	 */
        public JRC_State_WaitFor_E_JRC_AT_CMD_DONE_IND( JRC_Context ctx, JRC_State pctx )
                {
                super( ctx, pctx );
                }


        private final JRC_EventHandler JRC_Event_AtCmdParsed_On_E_JRC_AT_CMD_DONE_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                JRC_Event_AT_CMD_DONE_IND tmp = (JRC_Event_AT_CMD_DONE_IND) event;

                                /**
                                 * post the end event, with the result code if not ok, otherwise with OK
                                 */
                                if(  !tmp.m_ok )
                                        {
                                        ctx.JRC_PostEvent( new JRC_Event_AT_CMD_END_IND( tmp.m_rc ) );
                                        }
                                else
                                        {
                                        ctx.JRC_PostEvent( new JRC_Event_AT_CMD_END_IND( JRC_ResultCode.OK ) );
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
                        new JRC_StateTransition( JRC_EventId.E_JRC_AT_CMD_DONE_IND, JRC_Event_AtCmdParsed_On_E_JRC_AT_CMD_DONE_IND )
                        };

                }

        }
