/*
 * Init sub-state that calls out a series of per-handler transition tables, one at a time. A
 * CONTEXT_INITIALIZE_IND supplies the Vector of tables and a start offset. For each entry, a null
 * table gets an immediate CONTEXT_INITIALIZE_RSP; a non-null table gets a CONTEXT_INITIALIZE_REQ
 * and an inner in-progress state whose table is that entry. Each RSP handled here advances the
 * offset by one and repeats the step. When the list is null or empty, or the offset has reached
 * its size, the context moves on: the generic context to idle plus a command init request, any
 * other context to the no-link state.
 */
package com.galsatia.jrc;

import java.util.Vector;

/**
 * The Class JRC_State_InitWaitForHandlerEnd.
 */
public final class JRC_State_InitWaitForHandlerEnd 
        extends  JRC_State
        {
        /**
         * Created in the constructor and read by the handlers and nextInitHandler.
         */
        private JRC_Log  m_log;
        /**
         * List of JRC_StateTransition[] entries taken from the IND event. Null entries are allowed
         * and are skipped by posting a RSP.
         */
        private Vector            m_stt;
        /**
         * Index of the entry being processed. It is set by the IND handler and incremented by the
         * RSP handler before each next step.
         */
        private int               m_off;

	/**
	 * Instantiates a new JRC State_ init wait for handler end.
	 *
	 * @param ctx the ctx
	 */
        public JRC_State_InitWaitForHandlerEnd( JRC_Context ctx )
                {
                // The parent is the context's init state, so this is a child of the start-up
                // state.
                super( ctx, ctx.getInitState( ) );
                m_log = JRC_Log.getLogger( "core.state.init.waitForHandlerEnd" );

                m_log.info( "JRC_State_InitWaitForHandlerEnd", "constructor", "enter." );
                }


	/**
	 * Next init handler.
	 *
	 * @param ctx the ctx
	 * @return the result
	 */
        private JRC_EventHandler.Result nextInitHandler( JRC_Context ctx )
                {
                // All three conditions must hold to process an entry. For example, with size 3 and
                // offset 2, entry 2 is dispatched; its RSP raises the offset to 3, and the else
                // branch finishes start-up. A start offset at or beyond the size goes straight to
                // that branch.
                if(    ( this.m_stt != null )
                    && ( this.m_stt.size( ) > 0 )
                    && ( this.m_off < this.m_stt.size( ) ) 
                    )
                        {
                        // Each element is cast to JRC_StateTransition[]; any other element type
                        // makes the cast throw.
                        JRC_StateTransition[] stt = (JRC_StateTransition[])this.m_stt.elementAt( this.m_off );
                        
                        // A handler with no table has nothing to run. Posting the RSP lets the RSP
                        // handler advance past it.
                        if( stt == null )
                                {
                                this.m_log.info( ctx.getName( ) + " WaitForInitHandlerEnd: no STT => send RSP event" );
                                ctx.JRC_PostEvent( new JRC_Event_CONTEXT_INITIALIZE_RSP( ) );
                                }
                        else
                                {                                
                                // In this state a CONTEXT_INITIALIZE_REQ maps to the fatal
                                // handler. The request posted below is expected to be handled by
                                // the in-progress state built from the handler's own table.
                                JRC_Event_CONTEXT_INITIALIZE_REQ cinit = new JRC_Event_CONTEXT_INITIALIZE_REQ( );
                                JRC_State init_hdl = new JRC_StateInitHandlerInProgress( ctx, stt );

                                ctx.JRC_PostEvent( cinit );
                                ctx.JRC_SetState( init_hdl );
                                }
                        }
                else
                        {
                        //  all handler are done => change state                
                        this.m_log.info( ctx.getName( ) + " WaitForInitHandlerEnd: all handler are done" );
                        // All handlers are done. This branch uses the same split as
                        // JRC_State_Init: the generic context goes to idle and then posts the
                        // command init request.
                        if(  ctx == JRC_GenericContext.getInstance( ) )
                                {
                                /*
                                 * Change state
                                 */
                                ctx.JRC_SetState( ctx.JRC_GetIdleState( ) );

                                /*
                                 * Post the init request after the change to the idle state
                                 */
                                ctx.JRC_PostEvent( new JRC_Event_COMMAND_INIT_REQ( ) );
                                }
                        else
                                        {
                                        // The no-link constructor requires the init state as
                                        // parent, hence ctx.getInitState().
                                        ctx.JRC_SetState( new JRC_State_NoLink( ctx, ctx.getInitState( ) ) );                    
                                        }
                        } 
                // Reports the event as processed on every path through the method.
                return JRC_EventHandler.Result.XRET_PROCESSED;
                }



        /**
         * Starts the sequence. It stores the list and start offset from the indication, then
         * dispatches the first entry.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JRC_CONTEXT_INITIALIZE_IND =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                /*
                                 * Sanity check
                                 */                
                                if(  event.getEventId( ) != JRC_EventId.E_JRC_CONTEXT_INITIALIZE_IND.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }
                        
                                // A JRC_Event_CONTEXT_INITIALIZE_IND instance is guaranteed here
                                // by the preceding id check.
                                JRC_Event_CONTEXT_INITIALIZE_IND cind = (JRC_Event_CONTEXT_INITIALIZE_IND)event;
                                // Keeps the reference carried by the event. m_stt and m_off
                                // replace any values from an earlier sequence.
                                m_stt = cind.m_events;
                                m_off = cind.m_offset;                
                                
                                m_log.info( ctx.getName( ) + " WaitForInitHandlerEnd: on CONTEXT_INITIALIZE_IND" );                
                                
                                return nextInitHandler( ctx );
                                } 
                        };                     
           
           
        /**
         * Resumes the sequence after one handler has finished, or after a null entry was skipped.
         */
        private final JRC_EventHandler JRC_Event_Init_On_E_JRC_CONTEXT_INITIALIZE_RSP =
                new JRC_EventHandler( )
                        {
                        public JRC_EventHandler.Result handleJrcEvent(  JRC_Context ctx, JRC_Event event )
                                {
                                /*
                                 * Sanity check
                                 */                
                                if (event.getEventId( ) != JRC_EventId.E_JRC_CONTEXT_INITIALIZE_RSP.getId( ) )
                                        {
                                        throw new JRC_UnexpectedEventException( event );
                                        }
                        
                                m_log.info( ctx.getName( ) + " WaitForInitHandlerEnd: on CONTEXT_INITIALIZE_RSP" );                                
                        
                                // The offset is advanced before nextInitHandler reads it, so the
                                // finished entry is not dispatched again.
                                m_off = m_off + 1;
                                return nextInitHandler( ctx );
                                } 
                        };                     


	/**
	 * Gets the state transition table.
	 *
	 * @return the state transition table
	 */
        public final JRC_StateTransition[] getStateTransitionTable( )
                {
                // The IND starts the sequence and the RSP advances it. A REQ arriving while this
                // state is active is fatal.
                return  new JRC_StateTransition[]
                        {
                        new JRC_StateTransition( JRC_EventId.E_JRC_CONTEXT_INITIALIZE_IND, 
                                JRC_Event_Init_On_E_JRC_CONTEXT_INITIALIZE_IND ),
                        new JRC_StateTransition( JRC_EventId.E_JRC_CONTEXT_INITIALIZE_REQ, 
                                JRC_GenericEventHandler.JRC_Event_FatalEvent ),
                        new JRC_StateTransition( JRC_EventId.E_JRC_CONTEXT_INITIALIZE_RSP, 
                                JRC_Event_Init_On_E_JRC_CONTEXT_INITIALIZE_RSP )
                        };    
                }
        
        
        
        /** 
         * This sub-state is used for call out of handlers 
         */
        private class JRC_StateInitHandlerInProgress 
                extends  JRC_State 
                {
                /**
                 * The table of the handler being called out, passed in by nextInitHandler.
                 */
                private final JRC_StateTransition[]    m_stt;
                
                
                /**
                 * Instantiates a new JRC state init handler in progress.
                 *
                 * @param context the context
                 * @param stt the stt
                 */
                public JRC_StateInitHandlerInProgress(  JRC_Context context, JRC_StateTransition[] stt )
                        {
                        // The parent is the context's wait-for-handler-end state, not the
                        // enclosing instance directly.
                        super(  context, context.getWaitForInitHandlerEndState( ) );
                        this.m_stt   = stt;
                        }

		/**
		 * Gets the state transition table.
		 *
		 * @return the state transition table
		 */
                public JRC_StateTransition[] getStateTransitionTable()
                        {
                        // Returns the array it was given, so the handler's own transitions act as
                        // this state's table for as long as the state is active.
                        return this.m_stt;
                        }
                }  
        }
