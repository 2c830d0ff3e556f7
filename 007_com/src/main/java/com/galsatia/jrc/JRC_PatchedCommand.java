/*
 * Runs an AT command line for a patch and, when a continue state is given, routes its responses
 * through a small state machine before handing control back. A run call optionally builds the
 * command line from parameters. It then either ends the activity and waits for the command to
 * finish, or attaches this object as the context's current patch and enters
 * WaitForPatchedCommandResult. There each response-available event goes to the response handler,
 * which can send lines through the shared response buffer, passing through
 * WaitForPatchedResponseSent and back. When the command is done the patch is detached and the
 * continue state receives the result code with the buffer.
 */
package com.galsatia.jrc;

import java.io.UnsupportedEncodingException;

//---------------------------------------------------------------
// Purpose: Implements the handling of AT command responses
//---------------------------------------------------------------

public class JRC_PatchedCommand 
{
   //---------------------------------------------------------------
   // attributes
   //---------------------------------------------------------------

   private JRC_Context m_ctx;
   /**
    * Set only by runs that pass a continue state; it is entered when the command completes and
    * then receives the result event.
    */
   private JRC_State m_continueState;
   /**
    * Handler for response-available events; it may be null even when a continue state is set, and
    * then such events are only logged.
    */
   private JRC_PatchedResponseHandler m_response_patcher;
   /**
    * Created once in the constructor and reused by every run of this object; it is passed to the
    * handler and carried by the result event.
    */
   private JRC_PatchedResponseBuffer m_response_buffer;
   private JRC_Log m_log = JRC_Log.getLogger("core.patch");
   /**
    * Both wait states are built once in the constructor and are re-entered on each run rather than
    * recreated.
    */
   private WaitForPatchedCommandResult m_waitForPatchedCommandResult = null;
   private WaitForPatchedResponseSent  m_waitForPatchedResponseSent = null;
   private PatchedResponseBufferTransmitter m_transmitter;
   /**
    * Refers to this instance so the inner transmitter can compare it with the context's current
    * patch.
    */
   private JRC_PatchedCommand m_obj;

   //---------------------------------------------------------------
   // site-class WaitForPatchedCommandResult
   //---------------------------------------------------------------

   private class WaitForPatchedCommandResult extends JRC_State
   {
	   public WaitForPatchedCommandResult(JRC_Context ctx, JRC_State parentState)
	   {
		   super(ctx, parentState);
	   }
	   
	   public JRC_StateTransition[] getStateTransitionTable()
	   {
	       return m_stt;
	   }
	   
	   /**
	    * Gives the buffer to the handler on each response-available event. Whatever the
	    * development assertion does, the handler is only called when set; otherwise the event is
	    * logged, and either way it counts as processed.
	    */
	   private final JRC_EventHandler JRC_Event_On_E_PATCH_RESPONSE_AVAIL_IND = new JRC_EventHandler()
	   {
	       public Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
	       {
	    	   JRC_DevAssert legacyAssert= new JRC_DevAssert();
	    	   legacyAssert.assertNotNull("no response handler", m_response_patcher );
	           
	           if (m_response_patcher != null)
	           {
	        	   m_response_patcher.handleResponse(m_response_buffer);
	           }
	           else
	           {
	               m_log.error("no response handler");
	           }
	           return Result.XRET_PROCESSED;
	       }
	   };

	   /**
	    * Ends the patch in a fixed order: detach it from the context, make the continue state
	    * current, then post the ok flag, result code and response buffer as a result event for
	    * that state to handle.
	    */
	   private final JRC_EventHandler JRC_Event_On_E_AT_CMD_DONE_IND = new JRC_EventHandler()
	   {
	       public Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
	       {
	           JRC_Event_AT_CMD_DONE_IND atEvent = (JRC_Event_AT_CMD_DONE_IND)event;

	           // detach patch
	           m_ctx.detachCurrentPatch();

	           // state-switch
	           m_ctx.JRC_SetState(m_continueState);

	           // pass result code and response buffer on to the continue state
	           m_ctx.JRC_PostEvent(new JRC_Event_PATCH_RESULT_CODE_AVAIL_IND(
	        		      	atEvent.m_ok, atEvent.m_rc, m_response_buffer));
	           
	           return Result.XRET_PROCESSED;
	       }
	   };
	   
	   private final JRC_StateTransition[] m_stt = new JRC_StateTransition[]
       {
           new JRC_StateTransition(JRC_EventId.E_JRC_PATCH_RESPONSE_AVAIL_IND, JRC_Event_On_E_PATCH_RESPONSE_AVAIL_IND),
           new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_DONE_IND, JRC_Event_On_E_AT_CMD_DONE_IND),
       };
	}

	//---------------------------------------------------------------
    // site-class WaitForPatchedReponseSent
    //---------------------------------------------------------------

    private class WaitForPatchedResponseSent extends JRC_State
    {
      public WaitForPatchedResponseSent(JRC_Context ctx, JRC_State parentState)
      {
          super(ctx, parentState);
      }
      
      public JRC_StateTransition[] getStateTransitionTable()
      {
          return m_stt;
      }
      
      /**
       * Reached after a line sent from inside the patch; returning to WaitForPatchedCommandResult
       * lets the handler receive the next response-available event.
       */
      private final JRC_EventHandler JRC_Event_On_E_RESPONSE_LINE_SENT_IND = new JRC_EventHandler()
      {
          public Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
          {
              // state-switch
           	   m_ctx.JRC_SetState(m_waitForPatchedCommandResult);
              return Result.XRET_PROCESSED;
          }
      };
      
      private final JRC_StateTransition[] m_stt = new JRC_StateTransition[]
      {
          new JRC_StateTransition(JRC_EventId.E_JRC_RESPONSE_LINE_SENT_IND, JRC_Event_On_E_RESPONSE_LINE_SENT_IND),
      };
	}
    
    //---------------------------------------------------------------
    // attach patch
    //---------------------------------------------------------------
  
    private void runPatchedCommandline(JRC_State_PatchedCommandProcessing cont_state, 
           String patchedCommandLine, JRC_PatchedResponseHandler response_patcher) 
                      throws JRC_PatchedCommandException
    {
        m_log.debug("JRC_PatchedCommand.runPatchedCommandline(cmd="+patchedCommandLine+
                           ",rsp="+(response_patcher != null)+",res="+(cont_state != null)+")");
        
        // Without a continue state nothing could receive a response, so a handler here is
        // rejected before any state changes; a command line still runs and ends as usual.
        if (cont_state == null)
        {
            if (response_patcher != null)
            {
                throw new JRC_PatchedCommandException("responder w/o continue state");
            }
        }
    
        try
        {
            byte [] dataBuf = null;
            if (patchedCommandLine != null)
            {
                m_log.debug("cmd patch - send new command line: " + patchedCommandLine);
                // With US-ASCII each character becomes one byte, and characters outside ASCII are
                // replaced rather than rejected.
                dataBuf = patchedCommandLine.getBytes("US-ASCII");
            }
           
            // Without a continue state nothing is attached: the activity is ended and the context
            // waits for completion in its own wait state, so no handler or result event of this
            // class is involved.
            if (cont_state == null)
            {
                // wait for state switch
                m_ctx.onActivityEnd();
                m_ctx.JRC_SetState(m_ctx.getWaitForCmdDoneState());
            }
            else
            {
                // wait for patch response
                m_continueState = cont_state;
                m_response_patcher = response_patcher;
                m_ctx.attachPatch(this);
                m_ctx.JRC_SetState(m_waitForPatchedCommandResult);
            }
            // The two flags tell the factory whether a handler and a continue state exist; dataBuf
            // stays null when no command line was given, as for run() and the run overloads taking
            // only a state.
            JRC_Factory.getInstance().runPatchedCommandLine(m_ctx,
                    dataBuf, response_patcher!=null, cont_state != null);
        }
        catch (UnsupportedEncodingException e)
        {
           // getBytes runs before any state switch, so on this failure no state has changed and
           // nothing is attached.
           e.printStackTrace();
           throw new JRC_PatchedCommandException("string conversion error");
        } 
    }
   
   //---------------------------------------------------------------
   // create command line
   //---------------------------------------------------------------

    private String createPatchedCommandLine(JRC_Parameter[] pl)
    {
        StringBuffer patchedCommandLine = new StringBuffer();
        
        // Builds the command name, plus "=" for a non-basic command with at least one parameter,
        // then the parameters' command line values separated by ','; strings are quoted and a
        // parameter without a value stays empty. pl must not be null.
        patchedCommandLine.append(m_ctx.getCurrentAtCmd().getName());
        if (!m_ctx.getCurrentAtCmd().isBasicAtCmd() && pl.length != 0) patchedCommandLine.append("=");
        for (int i = 0; i < pl.length; i++)
        {
            if (i > 0) patchedCommandLine.append(',');
            // Example: for a non-basic command named +ABC with an available string ab, an
            // unavailable numeric and an available hex numeric 26, the line is +ABC="ab",,1a.
            if (pl[i] instanceof JRC_ParameterString && ((JRC_ParameterString)pl[i]).JRC_IsParamAvail())
                patchedCommandLine.append('"').append(((JRC_ParameterString)pl[i]).getCmdLineValue()).append('"');
            else if (pl[i] instanceof JRC_ParameterNumeric && ((JRC_ParameterNumeric)pl[i]).JRC_IsParamAvail())
                patchedCommandLine.append(Integer.toString(((JRC_ParameterNumeric)pl[i]).getCmdLineValue(),
                        ((JRC_ParameterNumeric)pl[i]).inputUsesHexFormat() ? 16 : 10));
        }
    
        return patchedCommandLine.toString();
    }

    //---------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------

    public JRC_PatchedCommand(JRC_Context ctx)
    {
        m_ctx = ctx;
        m_obj = this;
        // Both states take whatever state is current at construction as their parent, so the
        // parent is fixed by when this object is created, not by when it runs.
        m_waitForPatchedCommandResult = new WaitForPatchedCommandResult(m_ctx, m_ctx.JRC_GetState());
        m_waitForPatchedResponseSent = new WaitForPatchedResponseSent(m_ctx, m_ctx.JRC_GetState());
        m_transmitter = new PatchedResponseBufferTransmitter();
        // The buffer is given this object's transmitter, which ties its transmit calls to this
        // patch.
        m_response_buffer = new JRC_PatchedResponseBuffer(ctx, m_transmitter);
    }

    JRC_PatchedResponseBuffer getResponseBuffer()
    {
        return m_response_buffer;
    }

    //---------------------------------------------------------------
    // run
    //---------------------------------------------------------------

    public void run() throws JRC_PatchedCommandException
    {
        // Passes no command line, no continue state and no handler, so the run only ends the
        // activity and waits for the command to finish.
        runPatchedCommandline(null, null, null);
    }
    
    public void run(JRC_State_PatchedCommandProcessing resp_state) throws JRC_PatchedCommandException
    {
        runPatchedCommandline(resp_state, null, null);
    }
    
    public void run(JRC_State_PatchedCommandProcessing resp_state, 
                    JRC_PatchedResponseHandler response_handler) throws JRC_PatchedCommandException
    {
        runPatchedCommandline(resp_state, null, response_handler);
    }
    
    //-------------------------

    public void run(JRC_Parameter[] pl) throws JRC_PatchedCommandException
    {
        // Builds the line from the parameters but, with no continue state, runs it without
        // attaching the patch.
        runPatchedCommandline(null, createPatchedCommandLine(pl), null);      
    }
    
    public void run(JRC_State_PatchedCommandProcessing resp_state, 
                    JRC_Parameter[] pl) throws JRC_PatchedCommandException
    {
        run(resp_state, pl, null);
    }
    
    public void run(JRC_State_PatchedCommandProcessing resp_state, JRC_Parameter pl,
            JRC_PatchedResponseHandler resp_handler) throws JRC_PatchedCommandException
    {
        // A null pl still yields a one-element array, so for a non-basic command the line becomes
        // the name followed by = and an empty value.
        JRC_Parameter pl_tab[] = new JRC_Parameter[1];
        pl_tab[0] = pl;
        run(resp_state, pl_tab, resp_handler);
    }
    
    public void run(JRC_State_PatchedCommandProcessing resp_state, 
             JRC_Parameter[] pl, JRC_PatchedResponseHandler response_handler) 
                   throws JRC_PatchedCommandException
    {
        runPatchedCommandline(resp_state, createPatchedCommandLine(pl), response_handler);      
    }
 
    public void run(JRC_State_PatchedCommandProcessing resp_state, 
            String cmd, JRC_PatchedResponseHandler response_handler) 
                  throws JRC_PatchedCommandException
    {
        // Uses cmd as given, with no quoting or prefixing; null means no new command line.
        runPatchedCommandline(resp_state, cmd, response_handler);      
    }
    
    //---------------------------------------------------------------
    // JRC_EventResponseLineSent
    //---------------------------------------------------------------
    
    private class JRC_EventResponseLineSent extends JRC_Event
    {
        public JRC_EventResponseLineSent()
        {
            super(JRC_EventId.E_JRC_RESPONSE_LINE_SENT_IND);
        }
    }

    //---------------------------------------------------------------
    // PatchedResponseBufferTransmitter
    //---------------------------------------------------------------
    
    private class PatchedResponseBufferTransmitter 
                 implements JRC_PatchedResponseBuffer.JRC_PatchedResponseBufferTransmmitter
    {
        public void transmitDataSecure(JRC_State res_state, JRC_Event res_event)
                   throws JRC_PatchedCommandException
        {
            // While this patch is attached, the caller must pass neither state nor event, and the
            // pair is filled in here so the send ends with a line-sent event for
            // WaitForPatchedResponseSent. When it is not attached, the caller must supply both.
            // Each mismatch throws before anything is transmitted.
            if (m_ctx.getCurrentPatch() == m_obj)
            {
                // transmit in patch context,
                // in must not provide resp-state and -event !
                if (res_state != null || res_event != null)
                {
                    throw new JRC_PatchedCommandException(
                            "patch is in progress");
                }
                res_state = m_waitForPatchedResponseSent;
                res_event = new JRC_EventResponseLineSent();
            }
            else
            {
                if (res_state == null || res_event == null)
                {
                    throw new JRC_PatchedCommandException(
                            "patch is in not progress");
                }
            }
            
            m_ctx.JRC_TxBuf_TransmitData_Secure(res_state, res_event);
       }
    }
}
