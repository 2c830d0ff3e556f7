/*
 * Base class for every state of the JRC hierarchical state machine. Each state finds its event
 * handlers in a table it supplies through getStateTransitionTable; the table is fetched on the
 * first fireInit or enter and then cached. fireInit, enter, exit and fireEvent all pass through
 * processEventViaLocalSTT, which asks the context to dispatch the event against that table. An
 * event the table does not handle returns the parent state so the base machine can try it there.
 * The shared context flag m_calledSetState is cleared before each dispatch and checked after it,
 * so a handler may change state only while handling an ordinary event itself.
 */
package com.galsatia.jrc;

import com.galsatia.jrc.jhsm.Event;
import com.galsatia.jrc.jhsm.State;

public abstract class JRC_State 
extends State 
{
	/**
	 * Cached handler table, null until fireInit or enter loads it. While it is null,
	 * processEventViaLocalSTT throws "missing STT", so exit depends on one of those having run
	 * first on this instance.
	 */
	private JRC_StateTransition[]	m_stt = null;
	private JRC_Context				m_ctx = null;
	private JRC_Log 				m_log = JRC_Log.getLogger("core.hsm.state");

    // ----------------------------------------------------------------------------------------------------------------
    /**
     * JRC user must provide a state transition table for each state
     * 
     * @return JRC_StateTransition[]
     */
    public abstract JRC_StateTransition[] getStateTransitionTable();


    // ----------------------------------------------------------------------------------------------------------------
    /*
     * Constructor
     */
    public JRC_State(JRC_Context ctx, JRC_State superState)
    {
    	// initialize base class
    	super(superState);
    	
    	// save context reference
    	m_ctx = ctx;
    }


    // ----------------------------------------------------------------------------------------------------------------
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	// get class name
    	String className = getClass().getName();
    	
    	// extract class name without package prefix
    	int ix = className.lastIndexOf('.');
    	// With no dot there is no package prefix to strip, so the whole name is returned; for
    	// example "com.galsatia.jrc.JRC_State_AtCmdProcessing" yields "JRC_State_AtCmdProcessing".
    	if (ix < 0 || className.length() <= 1)
    		return className;

    	// return class name
    	return className.substring(ix + 1);
    }


    // ----------------------------------------------------------------------------------------------------------------
    public JRC_Context getContext()
    {
    	return m_ctx;
    }


    // ----------------------------------------------------------------------------------------------------------------
    /*
     * Process event in current state via local state transition table
     */
    private State processEventViaLocalSTT(JRC_Event event)
    {
    	// check parameters and status
    	if (event == null)
    		throw new NullPointerException("missing event");
    	else
    	if (m_stt == null)
    		throw new NullPointerException("missing STT");
    	else
    	if (m_ctx == null)
    		throw new NullPointerException("missing CTX");
    	
    	// process event using handler-method table
    	if (m_ctx.HsmHandleEventTable(m_stt, event) == null)
    	{
    		// event has been processed
    		m_log.debug(">   processed("+m_ctx.getName()+"): event "+event.toString()+"(" + event.getEventId()+") in state "+toString());
    		// A null result from the context's table dispatch means a handler took the event, and
    		// null tells the caller that no super state needs to see it.
    		return null;
    	}
    	else
    	{
    		// event has not been processed: pass to super state
    		m_log.debug(">   not processed("+m_ctx.getName()+"): event "+event.toString() + "(" + event.getEventId() +") in state "+toString());
    		// A non-null dispatch result means no local handler took the event, so the parent is
    		// handed back for the caller to try next.
    		return super.parent;
    	}
    }
    
    
    // ----------------------------------------------------------------------------------------------------------------
	public final State fireInit()
	{
		m_log.debug(">   fireInit("+m_ctx.getName()+") state="+toString());	
		
    	// check for transition table
    	if (m_stt == null)
    	{
    		// get it
    		m_stt = getStateTransitionTable();
    		// A state whose table is null cannot be dispatched to, so initialization fails here
    		// rather than on the first event.
    		if (m_stt == null)
    		{
    			throw new NullPointerException();
    		}
    	}

		// Cleared so that the check after dispatch sees only JRC_SetState calls made by the
		// STATE_INIT handler.
		m_ctx.m_calledSetState = false;
		
		m_log.info("JRC_State", "fireInit", "processEventViaLocalSTT fireinit start");
		processEventViaLocalSTT(new JHSM_Event_STATE_INIT());
		m_log.info("JRC_State", "fireInit", "processEventViaLocalSTT fireinit done");
		
		// Initialization, entry and exit handlers must not change state; any such call during this
		// dispatch is rejected.
		if (m_ctx.m_calledSetState) throw new IllegalStateException("Invalid call to \"JRC_SetState()\" whilst state initialization");
		
		// The result of the INIT dispatch is discarded, so fireInit always returns null.
		return null;
	}

    
    // ----------------------------------------------------------------------------------------------------------------
	public final void enter()
	{
		m_log.debug(">   enter("+m_ctx.getName()+") state="+toString());	
		
    	// check for transition table
    	if (m_stt == null)
    	{
    		// get it
    		m_stt = getStateTransitionTable();
    		if (m_stt == null)
    		{
    			throw new NullPointerException("no transtion table for state "+toString());
    		}
    	}

		m_ctx.m_calledSetState = false;
		
		m_log.info("JRC_State", "enter", "processEventViaLocalSTT enter start");
		processEventViaLocalSTT(new JHSM_Event_STATE_ENTER());
		m_log.info("JRC_State", "enter", "processEventViaLocalSTT enter done");

		if (m_ctx.m_calledSetState) throw new IllegalStateException("Invalid call to \"JRC_SetState()\" while enter state");
	}
	

    // ----------------------------------------------------------------------------------------------------------------
	public final void exit()
	{
		m_log.debug(">   exit("+m_ctx.getName()+") state="+toString());	
		
		// Exit handlers are held to the same rule as enter handlers; resetting the flag makes only
		// calls from this dispatch count.
		m_ctx.m_calledSetState = false;

		// process state exit
		processEventViaLocalSTT(new JHSM_Event_STATE_EXIT());
		
		if (m_ctx.m_calledSetState) throw new IllegalStateException("Invalid call to \"JRC_SetState()\" whilst exit state");
	}
	

    // ----------------------------------------------------------------------------------------------------------------
	public State fireEvent(Event event)
	{
		// A null event is rejected before the log line dereferences it; any other event is cast to
		// JRC_Event for dispatch, so it must be one.
		if (event == null)
			throw new NullPointerException();
		
		// debug
		m_log.debug(">   fireEvent("+m_ctx.getName()+") process "+event.toString() + "(" + event.getEventId() +") in state "+toString());
		
    	// initialize flag
		m_ctx.m_calledSetState = false;

		// process event
		State res = processEventViaLocalSTT((JRC_Event)event);
		
		// a state change is only invalid if the event was passed on to the super state
		if (res != null && m_ctx.m_calledSetState) throw new IllegalStateException("Invalid call to \"JRC_SetState()\" in state="+toString());
		
		// done
		return res;
	}
	

    // ----------------------------------------------------------------------------------------------------------------
	boolean isAncestor(JRC_State subState)
	{
		// Compares each parent up the chain with this, never subState itself, so only proper
		// ancestors count; a null subState yields false.
		while (subState != null)
		{
			if (subState.parent == this)
				return true;
			subState = (JRC_State)subState.parent;
		}

		// done
		return false;
	}
	
	
    // ----------------------------------------------------------------------------------------------------------------
	JRC_State getSuperState()
	{
		// The constructor accepts only a JRC_State super state, which is cast back here from the
		// base-class parent.
		return (JRC_State) parent;
	}
}
