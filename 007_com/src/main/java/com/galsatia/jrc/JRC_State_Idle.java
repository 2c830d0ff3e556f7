/*
 * Implements the idle state of a context's hierarchical state machine, together with the handling
 * a context needs while it is outside idle. fireEvent compares the context's current state with
 * its idle state and dispatches each event through one of two private transition tables. The
 * core-idle table is used while idle; the non-idle table is used otherwise, and an event that gets
 * a non-null table result is pushed onto the pending queue. The generic context uses these
 * handlers to create contexts for enabled IO channels and to collect command-init responses. It
 * also drives termination: it posts a terminate request to every connected context, waits in a
 * child state until each has answered, then hands over to the exit handlers. Non-generic contexts
 * answer a terminate request according to whether a URC or a command is running, leaving data mode
 * first through two helper states.
 */
package com.galsatia.jrc;

import com.galsatia.jrc.jhsm.Event;
import com.galsatia.jrc.jhsm.State;

import java.util.Vector;

/**
 * Instance fields are initialized in declaration order, so the two transition tables are declared
 * after every handler field they reference; moving a table above a handler would store null for
 * that entry. The inner state classes are non-static, so they share this instance's logger and its
 * non-idle terminate-request handler.
 */
public final class JRC_State_Idle extends JRC_State
{
  /** Moves the context to the wait for the exit handlers and posts them the termination. */
  private static void notifyExitHandlers(JRC_Context ctx)
  {
    Vector handlers = JRC_CommandTable.getExitHandler();
    JRC_Event_CONTEXT_TERMINATE_IND exit_n = 
      new JRC_Event_CONTEXT_TERMINATE_IND(handlers,0);
    // The state is switched before the event is posted, so whenever the terminate indication is
    // dispatched, the context is already waiting for the exit handlers.
    ctx.JRC_SetState(ctx.getWaitForExitHandlerEndState());
    ctx.JRC_PostEvent(exit_n);
  }

  //constructor
  //--------------------------------------------------------------------------
  public JRC_State_Idle(JRC_Context ctx, JRC_State super_state)
  {
    // The super state must be the context's init state, and the context must not yet have an idle
    // state registered; either violation throws, so at most one idle state is built per context.
    super(ctx, super_state);

    if (super_state != ctx.getInitState())
    {
      throw new JRC_InvalidParameterException("unexpected super state");
    }
    if (ctx.JRC_GetIdleState() != null)
    {
      throw new JRC_UnexpectedFlowException();
    }
  }

  //JRC_State interface
  //--------------------------------
  public final JRC_StateTransition[] getStateTransitionTable()
  {
    // Holds only an ignore entry for the no-event id; real dispatch does not use this table,
    // because fireEvent is overridden to choose between the core-idle and non-idle tables below.
    return (new JRC_StateTransition[]
                                    {
        new JRC_StateTransition(
            JRC_EventId.E_JRC_NO_EVENT,
            JRC_GenericEventHandler.JRC_Event_IgnoreEvent)
                                    }
        );
  }

  //Event Handling
  //--------------------------------------------------------------------------
  public final State fireEvent(Event e)
  {
    // A null event throws NullPointerException before anything is logged or dispatched; every
    // other path returns null.
    JRC_Context ctx = getContext();
    //sanity checks
    if (e==null)
    {
      throw new NullPointerException();
    }
    m_log.debug(
        ">  +fireEvent(" + ctx.getName() + ")"+
        " process "+e.toString()+"("+e.getEventId()+") "+
        "in state "+this.toString());

    //event processing
    if (ctx.JRC_GetState()!=ctx.JRC_GetIdleState())
    {
      // The non-idle branch runs whenever the current state differs from the idle state, including
      // child states such as the wait for all contexts to terminate and the two exit wait states.
      m_log.debug(
          ">  +fireEvent(" + ctx.getName() + ") process non idle");

      // A non-null result from the non-idle table means the event was not consumed here, so it is
      // pushed onto the pending queue rather than dropped; a null result counts as processed.
      if (ctx.HsmHandleEventTable(
          JRC_State_NonIdle_STT, (JRC_Event)e)!=null)
      {
        //postpone the current event to the next state
        ctx.pushSignalOnPendingQueue((JRC_Event)e);
      }
      else
      {
        m_log.debug(
            ">  +processed(" + ctx.getName() + ")"+
            ": event "+e.toString()+"("+e.getEventId()+") "+
            "in state "+this.toString());
      }
    }
    else
    {
      m_log.debug(
          ">  +fireEvent(" + ctx.getName() + ") process idle");

      // In idle there is no later state to hand the event to, so a non-null result from the
      // core-idle table is only logged as an error and the event is lost.
      if (ctx.HsmHandleEventTable(
          JRC_State_CoreIdle_STT, (JRC_Event)e)!=null)
      {
        m_log.error(
            ">  +lost(" + ctx.getName() + ")"+
            " event "+e.toString()+"("+e.getEventId()+") "+
            "in state "+this.toString());
      }
    }
    return null;
  }

  // logging
  //--------------------------------------------------------------------------
  private JRC_Log m_log=JRC_Log.getLogger("core.state.idle");
  /**
   * Termination paths for non-generic contexts log through this separate logger; all other
   * handlers use m_log.
   */
  private JRC_Log m_log_exit=JRC_Log.getLogger("core.exit");

  //Event Handlers
  //-------------------------------------------------------------------------

  //JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND = 
    new JRC_EventHandler()
    {
      // Only the generic context creates contexts; any other context passes the event to the
      // ignore handler. The generic context creates one context for the device, logical device and
      // unique index carried by the event, then reposts the same event to it.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND() ");

        m_log.info("JRC_State_Idle", "JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND's" +
        "handleJrcEvent", "enter.");
        //sanity checks

        if (xevt.getEventId()!=JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }

        // Checked before the cast and the range test, so a non-generic context never reads the
        // event fields.
        if (ctx != JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_IgnoreEvent.handleJrcEvent(ctx,xevt);
        }

        JRC_Event_IO_CHANNEL_ENABLE_IND rxIoChannelEnableInd =
          (JRC_Event_IO_CHANNEL_ENABLE_IND)xevt;

        //create a context for the io channel
        //-------------------------------------------------------------------------------

        m_log.info("JRC_State_Idle", "JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND's" +
        "handleJrcEvent", 
              "rxIoChannelEnableInd.m_uniqueIndex = " + rxIoChannelEnableInd.m_uniqueIndex);

        // only unique indices 1..39 get a context, all others are ignored
        int uniqueIndex = rxIoChannelEnableInd.m_uniqueIndex;
        // Example: index 5 creates a context and reposts the event to it; index 0 or 40 returns
        // XRET_PROCESSED without a context, so fireEvent does not log it as lost.
        if ((uniqueIndex >= 1) && (uniqueIndex <= 39)) {
        	//it is a new rxIoChannelEnableInd
        	JRC_Context new_ctx = ctx.createInstance(
                    rxIoChannelEnableInd.m_IoDevice,
                    rxIoChannelEnableInd.m_logicalDevice,
                    rxIoChannelEnableInd.m_uniqueIndex);


              // A null from createInstance is treated as an impossible flow and throws, instead of
              // returning a result that fireEvent would log as lost.
              if (new_ctx!=null)
              {
                //post the event to the new context
                new_ctx.JRC_PostEvent(xevt);
              }
              else
              {
                //sanity
                throw new JRC_UnexpectedFlowException();
              }

  			}
  		else{
  			return JRC_EventHandler.Result.XRET_PROCESSED;
  		}
  
        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_IO_CHANNEL_DISABLE_IND
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_IO_CHANNEL_DISABLE_IND = 
    new JRC_EventHandler()
    {
      // Shared in effect with the non-idle disable handler: the IO device is cleared before the
      // context moves to a new NoLink state whose super state is the init state.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Idle_On_E_JRC_IO_CHANNEL_DISABLE_IND() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }

        //sleepNoLink
        ctx.setIoDevice(null);
        // A fresh NoLink state object is built on every disable; it is not a cached instance.
        ctx.JRC_SetState(new JRC_State_NoLink(ctx, ctx.getInitState()));

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_IND
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_IND = 
    new JRC_EventHandler()
    {
      // Only the generic context may start global termination; other contexts route the indication
      // to the generic unexpected-event handler.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_IND() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }
        if (ctx != JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
        }

        // 1) notify all contexts to terminate
        JRC_Context all_ctxs[] = JRC_Context.getAllConnectedContexts();
        // Sized to the number of connected contexts; this same Vector object is handed to the wait
        // state, whose response handler removes entries from it.
        Vector vct_term_ctxs = new Vector (all_ctxs.length);
        m_log.info("Idle(" + ctx.getName() + "): post TERMINATE_REQ to all contexts");
        // Each connected context gets its own TERMINATE_REQ and is recorded. The recorded list
        // later becomes the set of responses still awaited. If no contexts are connected, the list
        // is empty and the exit handlers are notified at once.
        for (int i = 0; i < all_ctxs.length; i++)
        {
          all_ctxs[i].JRC_PostEvent(new JRC_Event_CONTEXT_TERMINATE_REQ());
          vct_term_ctxs.addElement(all_ctxs[i]);
        }

        // Example: with three connected contexts, three requests are posted and the context waits;
        // with none, the exit handlers are notified at once and no wait state is entered.
        if (vct_term_ctxs.size() == 0)
        {
          m_log.info(ctx.getName() + " no contexts to terminate");
          notifyExitHandlers(ctx);
          return JRC_EventHandler.Result.XRET_PROCESSED;
        }

        // 2) wait for all contexts to be terminated
        m_log.info("Idle(" + ctx.getName() + "): wait for TERMINATE_RSP from all contexts");
        // The wait state's super state is the idle state, so fireEvent treats the generic context
        // as non-idle until the last response arrives.
        ctx.JRC_SetState(new JRC_State_WaitForAllCtxTerminated(ctx, vct_term_ctxs));

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_REQ
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_REQ = 
    new JRC_EventHandler()
    {
      // Performs no event-id or context check; the decision is left to the context's own
      // terminate-request handling.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(">>  JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_REQ() " +
            ctx.getIoDeviceName());

        return ctx.handleTerminateReqEvent(xevt);
      }
    };

  //JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_IND
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_IND = 
    new JRC_EventHandler()
    {
    // While the generic context is busy, a global terminate indication is not started; it is
    // handed to the defer-until-idle handler so that termination begins only from idle.
    public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
    {
      m_log.debug(
          ">>  JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_IND() "+
          ctx.getIoDeviceName());

      //sanity checks
      if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND.getId())
      {
        throw new JRC_UnexpectedEventException(xevt);
      }

      // Non-generic contexts never receive this indication legitimately and go to the
      // unexpected-event handler.
      if (ctx != JRC_GenericContext.getInstance())
      {
        return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
      }

      //put the terminate to the pending signal queue
      return JRC_GenericEventHandler.JRC_Event_DeferEventUntilIdleState.handleJrcEvent(ctx,xevt);
    }
    };

  //JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ = 
    new JRC_EventHandler()
    {
      // Branch order matters: the URC test runs first, then the AT command run test, then the
      // wait-for-command-done test, then the command-line states. A state that matches none of
      // them is dumped and asserted as a failure.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ() "+
            ctx.getIoDeviceName());

        //sanity checks

        if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }
        // Only non-generic contexts are terminated this way; the generic context terminates
        // through the TERMINATE_IND path instead.
        if (ctx == JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
        }

        //encounter the terminate while in state
        //CMD, CMD_DAT, URC or URC_DAT
        // - CMD terminates now with ERROR, CMD_DAT leaves data mode first
        // - URC or URC_DAT - handle response event incl. abort data mode
        JRC_State curr_state = ctx.JRC_GetState();

        if (
            (
                (ctx.JRC_GetUrcInProgressState().isAncestor(curr_state))
                ||
                (ctx.JRC_GetUrcInProgressState()==curr_state)
            )
        )
        {
          // A URC outside data mode can stop at once; a URC in data mode must first leave data
          // mode before the request can be answered.
          if (!ctx.JRC_GetDataModeState().isAncestor(curr_state))
          {
            m_log_exit.debug("" +
                "Non-Idle(" + ctx.getName() + "): "+
            "URC in progress");

            //a) disable the context and enable the scanner again
            ctx.setEnable(false);
            // A failure to re-enable the scanner only logs a warning; termination of the context
            // goes ahead either way.
            if (!JRC_Factory.getInstance().enableScanner(ctx))
            {
              m_log_exit.warning("ERROR - scanner could not be enabled again");
            }
            // The context is disabled and the scanner re-enabled before the request is handled, so
            // the scanner is back in service once this context has terminated.
            return ctx.handleTerminateReqEvent(xevt);
          }
          else
          {
            m_log_exit.debug("" +
                "Non-Idle(" + ctx.getName() + "): "+
            "URC-DAT is in progress");
            // b) leave data mode and wait for data mode left thereafter
            JRC_State_Exit_WaitForUrcDataModeLeft state = 
              new JRC_State_Exit_WaitForUrcDataModeLeft(ctx);
            // A helper state under the URC-in-progress state is passed along with the request; the
            // handler then falls through to XRET_PROCESSED without answering the request yet.
            ctx.getDataMode().leaveDataMode(state,xevt);
          }
        }
        else if (ctx.JRC_GetAtCmdRunState().isAncestor(curr_state))
        {
          // While an AT command run state is active, a current AT command must exist;
          // setCommandResult below relies on it.
          new JRC_Assert().assertNotNull("missing AT command",ctx.getCurrentAtCmd());

          // As with URCs, only a command outside data mode can be ended immediately; a command in
          // data mode waits in the command helper state until data mode is left.
          if (!ctx.JRC_GetDataModeState().isAncestor(curr_state))
          {
            m_log_exit.debug("" +
                "Non-Idle(" + ctx.getName() + "): "+
            "Java CMD is in progress - terminate now with ERROR");

           // terminate now
           JRC_Factory.getInstance().setCommandResult(ctx, 0, 0);
           // The command result is set before the request is handled, so the pending Java command
           // is finished with that result before the context terminates.
           return ctx.handleTerminateReqEvent(xevt);

          }
          else
          {
            m_log_exit.debug("" +
                "Non-Idle(" + ctx.getName() + "): "+
            "Java CMD-DAT in progress");

            // wait for data mode left
            JRC_State_Exit_WaitForCmdDataModeLeft state = 
              new JRC_State_Exit_WaitForCmdDataModeLeft(ctx);
            // Like the URC data-mode branch, this only starts leaving data mode and returns
            // XRET_PROCESSED through the end of the method.
            ctx.getDataMode().leaveDataMode(state,xevt);
          }
        }
        else if (
            ctx.getWaitForCmdDoneState().isAncestor(curr_state) ||
            ctx.getWaitForCmdDoneState()==curr_state)
        {
          // immediate terminate 
          
          if (ctx.getCurrentAtCmd() == null)
          {
            // With no current AT command, the context is waiting on a native command, so no Java
            // result is set before terminating.
            m_log_exit.debug("" +
                "Non-Idle(" + ctx.getName() + "): "+
            "native command is in progress");
          
            return ctx.handleTerminateReqEvent(xevt);
          }
          
          // set a result for the pending java command and terminate now
          JRC_Factory.getInstance().setCommandResult(ctx, 0, 0);
          // Reached only when a Java AT command is still pending while the context waits for
          // command completion.
          return ctx.handleTerminateReqEvent(xevt);
        }
        else if (
            (    ctx.getWaitForCmdLineStartState() == curr_state ) ||
            (    ctx.getWaitForCmdLineFoundState() == curr_state )  
            )
        {
          // The two command-line states have no running command or URC, so the request is handled
          // directly.
          m_log_exit.debug("" +
              "Non-Idle(" + ctx.getName() + "): "+
          "command line inoout has been started");
          return ctx.handleTerminateReqEvent(xevt);
        }
        else
        {
          // The whole super-state chain is logged, from the current state up to the root, to show
          // where the context was.
          m_log_exit.error("neither URC nor CMD on ctx "+ctx.getName()+" ???");
          //dump the state hierarchy
          JRC_State s=curr_state;
          for (;s!=null;s=s.getSuperState())
          {
            m_log_exit.error("# "+s);
          }
          new JRC_Assert().fail("ctx "+ctx.getName()+" in unexpected state on termination");
        }

        // Reached by both data-mode branches, whose answer follows once data mode has been left,
        // and after the assertion failure.
        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_NonIdle_On_E_JRC_IO_CHANNEL_DISABLE_IND
  //----------------------------------------------
  private final JRC_EventHandler JRC_Event_NonIdle_On_E_JRC_IO_CHANNEL_DISABLE_IND = 
    new JRC_EventHandler()
    {
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_NonIdle_On_E_JRC_IO_CHANNEL_DISABLE_IND() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }


        //sleepNoLink
        ctx.setIoDevice(null);
        // Same as the idle disable handler, so a broken channel moves the context to NoLink even
        // in the middle of a command or URC.
        ctx.JRC_SetState(new JRC_State_NoLink(ctx, ctx.getInitState()));

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_COMMAND_INIT_REQ
  //-----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_COMMAND_INIT_REQ = 
    new JRC_EventHandler()
    {
      // Loads one queued command class per event. For example, with three classes queued, the
      // first two dispatches each load one class and repost INIT_REQ to the same context; the
      // third empties the list and sends INIT_RSP to the generic context.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        JRC_AtCmd atCmd;

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_COMMAND_INIT_REQ.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }

        // Only the anonymous form, with no class name, is accepted; a named request throws.
        if (((JRC_Event_COMMAND_INIT_REQ)xevt).m_className!=null)
        {
          //initialization of a named class is not supported
          throw new JRC_UnexpectedEventException(xevt);
        }

        //remove one java object from the init list of the context
        //and post the init request to the context itself

        Vector cmdClassVector = ctx.getCommandsToInitialize();
        // The list is the context's own Vector and is shortened in place, so each reposted request
        // sees the remaining classes.
        if (cmdClassVector.size()>0)
        {
          Class cmdClass = (Class)cmdClassVector.elementAt(0);
          cmdClassVector.removeElementAt(0);

          //command load
          atCmd = JRC_CommandTable.loadCommand(cmdClass);

          //the init STT is not evaluated here
          if (atCmd!=null && atCmd.getInitStt()!=null)
          {
          }
        }

        //still objects to be loaded?
        if (cmdClassVector.size()>0)
        {
          m_log.debug(
              "commands to initialized on context "+
              ctx.getName()+": "+
              cmdClassVector.size());
          // Reposting instead of looping spreads loading over separate events, so other queued
          // events of this context can be dispatched between loads.
          ctx.JRC_PostEvent(new JRC_Event_COMMAND_INIT_REQ());
        }
        else
        {
          //all commands loaded -> send init response signal to the generic context
          m_log.debug(
              "all commands initialized on context "+
              ctx.getName());
          // The response names this context, so the generic context can mark exactly this context
          // as initialized; a context with an empty list sends it on its first request.
          JRC_Event_COMMAND_INIT_RSP init_rsp = new JRC_Event_COMMAND_INIT_RSP(ctx);
          JRC_GenericContext.getInstance().JRC_PostEvent(init_rsp);
        }

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_COMMAND_INIT_RSP
  //-----------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_COMMAND_INIT_RSP = 
    new JRC_EventHandler()
    {
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_COMMAND_INIT_RSP.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }
        JRC_Event_COMMAND_INIT_RSP init_rsp = (JRC_Event_COMMAND_INIT_RSP)xevt;
        // Init responses are only ever posted to the generic context by the handler above.
        new JRC_Assert().assertTrue(ctx == JRC_GenericContext.getInstance());

        // The context named in the response is notified, not the generic context that is handling
        // it.
        JRC_Context.notifyInitialized(init_rsp.m_ctx);

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };



  //JRC_Event_Idle_On_E_JRC_AT_CMDLINE_START_IND
  //---------------------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_AT_CMDLINE_START_IND = 
    new JRC_EventHandler()
    {
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        //sanity checks
        new JRC_Assert().assertTrue(xevt.getEventId()==JRC_EventId.E_JRC_AT_CMDLINE_START_IND.getId());
        // Command-line input belongs to a channel context, never to the generic context.
        new JRC_Assert().assertTrue(ctx!=JRC_GenericContext.getInstance());

        // wait for the command line to be found
        ctx.JRC_SetState(ctx.getWaitForCmdLineFoundState());
        // The next command-line state is one of the two that the non-idle terminate handler
        // answers directly.
        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_NonIdle_On_E_JRC_TIMER_EXPIRY_IND
  //---------------------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_NonIdle_On_E_JRC_TIMER_EXPIRY_IND = 
    new JRC_EventHandler()
    {
      // Used by both tables; it only asserts the event id and reports the timer as not processed.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        //timer events are not processed here
        new JRC_Assert().assertTrue(xevt.getEventId()==JRC_EventId.E_JRC_TIMER_EXPIRY_IND.getId());
        return JRC_EventHandler.Result.XRET_NOT_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_IO_CHANNEL_RXDATA_AVAIL_IND
  //------------------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_IO_CHANNEL_RXDATA_AVAIL_IND = 
    new JRC_EventHandler()
    {
      // Raw receive data arriving in idle has no consumer, so it is logged on the data-mode logger
      // and reported processed, which keeps fireEvent from logging it as lost.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Idle_On_E_JRC_Event_Idle_On_E_IO_CHANNEL_RXDATA_AVAIL_IND() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_IO_CHANNEL_RXDATA_AVAIL_IND.getId())
        {
          throw new JRC_UnexpectedEventException("wrong event");
        }           

        //sanity checks
        new JRC_Assert().assertTrue(ctx!=JRC_GenericContext.getInstance());

        //ignore data

        JRC_Log.getLogger("atc.datamode").debug(
            "discarding RXDATA_AVAIL_IND in IDLE state");

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
    };

  //JRC_Event_Idle_On_E_JRC_AT_CMD_DATA_IND
  //------------------------------------------------------
  private final JRC_EventHandler JRC_Event_Idle_On_E_JRC_AT_CMD_DATA_IND =
    new JRC_EventHandler()
    {
    // Postponed command data reaching idle is accepted and discarded without logging beyond the
    // debug entry.
    public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
    {
      m_log.debug(
          ">>  JRC_Event_Idle_On_E_JRC_AT_CMD_DATA_IND() ");

      //sanity checks
      if (xevt.getEventId()!=JRC_EventId.E_JRC_AT_CMD_DATA_IND.getId())
      {
        throw new JRC_UnexpectedEventException("wrong event");
      }           

      //sanity checks
      new JRC_Assert().assertTrue(ctx!=JRC_GenericContext.getInstance());

      return JRC_EventHandler.Result.XRET_PROCESSED;
    }
    };

  //State Transition Tables
  //-------------------------------------------------------------------------

  //JRC_State_CoreIdle_STT
  //----------------------
  private final JRC_StateTransition JRC_State_CoreIdle_STT[] = 
  {
      //
      // external events
      //

      // handle IO channel enabled
      new JRC_StateTransition(
          JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND,
          JRC_Event_Idle_On_E_JRC_IO_CHANNEL_ENABLE_IND),

          // handle IO channel broken
          new JRC_StateTransition(
              JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND,
              JRC_Event_Idle_On_E_JRC_IO_CHANNEL_DISABLE_IND),

              //
              // internal init events
              //

              new JRC_StateTransition(
                  JRC_EventId.E_JRC_COMMAND_INIT_REQ,
                  JRC_Event_Idle_On_E_JRC_COMMAND_INIT_REQ),     

                  new JRC_StateTransition(
                      JRC_EventId.E_JRC_COMMAND_INIT_RSP,
                      JRC_Event_Idle_On_E_JRC_COMMAND_INIT_RSP),     


                      //"crank-super" STT
                      //a.handle raw serial RX input
                      new JRC_StateTransition(
                          JRC_EventId.E_JRC_AT_CMDLINE_START_IND,
                          JRC_Event_Idle_On_E_JRC_AT_CMDLINE_START_IND),     

                          //b.AT data is unexpected in idle state
                          new JRC_StateTransition(
                              JRC_EventId.E_JRC_AT_DATA_IND,
                              JRC_GenericEventHandler.JRC_Event_UnexpectedEvent),     

                              //c.terminate all contexts
                              new JRC_StateTransition(
                                  JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND,
                                  JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_IND),

                                  new JRC_StateTransition(
                                      JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ,
                                      JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_REQ),

                                      //
                                      // internal AT events
                                      //

                                      // handle timers

                                      new JRC_StateTransition(
                                          JRC_EventId.E_JRC_TIMER_EXPIRY_IND,
                                          JRC_Event_Idle_NonIdle_On_E_JRC_TIMER_EXPIRY_IND),     

                                          // handle raw direct request
                                          new JRC_StateTransition(
                                              JRC_EventId.E_JRC_IO_CHANNEL_RXDATA_AVAIL_IND,
                                              JRC_Event_Idle_On_E_IO_CHANNEL_RXDATA_AVAIL_IND),     
                                              
                                              // handle postponed data
                                              new JRC_StateTransition(
                                                  JRC_EventId.E_JRC_AT_CMD_DATA_IND,
                                                  JRC_Event_Idle_On_E_JRC_AT_CMD_DATA_IND)
  };

  //JRC_State_NonIdle_STT (i.e. state transition table outside of JRC_State_Idle)
  //-----------------------------------------------------------------------------
  private final JRC_StateTransition JRC_State_NonIdle_STT[] = 
  {
      // postpone IO channel enabled
      new JRC_StateTransition(
          JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND,
          JRC_GenericEventHandler.JRC_Event_DeferEventUntilIdleState),

          // handle IO channel broken
          new JRC_StateTransition(
              JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND,
              JRC_Event_NonIdle_On_E_JRC_IO_CHANNEL_DISABLE_IND),

              // handle terminate
              new JRC_StateTransition(
                  JRC_EventId.E_JRC_CONTEXT_TERMINATE_IND,
                  JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_IND),

                  new JRC_StateTransition(
                      JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ,
                      JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ),

                      // postpone patch response 
                      new JRC_StateTransition(
                          JRC_EventId.E_JRC_PATCH_RESPONSE_AVAIL_IND,
                          JRC_GenericEventHandler.JRC_Event_DeferEventPendFirst),

                          // postpone user break in the pending signals
                          new JRC_StateTransition(
                              JRC_EventId.E_JRC_AT_CMD_USER_BREAK_REQ,
                              JRC_GenericEventHandler.JRC_Event_DeferEventPendFirst),

                              // handle timer events
                              new JRC_StateTransition(
                                  JRC_EventId.E_JRC_TIMER_EXPIRY_IND,
                                  JRC_Event_Idle_NonIdle_On_E_JRC_TIMER_EXPIRY_IND)    
  };

  //JRC_State_Exit_WaitForUrcDataModeLeft
  //--------------------------------------
  private class JRC_State_Exit_WaitForUrcDataModeLeft extends JRC_State
  {
    //Event Handlers
    //--------------------------------------------------------------------------

    //JRC_Event_Exit_WaitForUrcDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ
    //---------------------------------------------------------------------
    private final JRC_EventHandler JRC_Event_Exit_WaitForUrcDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ = 
      new JRC_EventHandler()
      {
      // A new terminate request reaching this helper state is delegated to the outer non-idle
      // terminate handler, which reads the current state again; that state is now this helper,
      // whose super state is the URC-in-progress state.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Exit_WaitForDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }           
        //sanity checks
        if (ctx == JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
        }

        return JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ.handleJrcEvent(ctx,xevt);
      }
      };

      //constructor
      //--------------------------------------------------------------------------
      public JRC_State_Exit_WaitForUrcDataModeLeft(JRC_Context ctx)
      {
        // Parented under the URC-in-progress state, so the delegated handler's URC test can match
        // while this helper is current.
        super(ctx, ctx.JRC_GetUrcInProgressState());
      }

      //JRC_State interface
      //--------------------------------------------------------------------------
      public JRC_StateTransition[] getStateTransitionTable()
      {
        // A new table is built on each call and holds only the terminate-request entry.
        JRC_StateTransition[] stt = 
        {
            new JRC_StateTransition(
                JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ,
                JRC_Event_Exit_WaitForUrcDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ)
        };
        return stt;
      }
  };

  //JRC_State_Exit_WaitForCmdDataModeLeft
  //--------------------------------------
  private class JRC_State_Exit_WaitForCmdDataModeLeft extends JRC_State
  {
    //Event Handlers
    //--------------------------------------------------------------------------

    //JRC_Event_Exit_WaitForDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ
    //---------------------------------------------------------------------
    private final JRC_EventHandler JRC_Event_Exit_WaitForDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ = 
      new JRC_EventHandler()
      {
      // Works like the URC helper: a terminate request in this state is passed back to the outer
      // non-idle terminate handler, which inspects this helper as the current state.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_Idle_On_E_JRC_CONTEXT_TERMINATE_REQ() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }           

        if (ctx == JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
        }

        return JRC_Event_NonIdle_On_E_JRC_CONTEXT_TERMINATE_REQ.handleJrcEvent(ctx,xevt);
      }
      };

      //constructor
      //--------------------------------------------------------------------------
      public JRC_State_Exit_WaitForCmdDataModeLeft(JRC_Context ctx)
      {
        // Parented under the AT command run state, so the delegated handler takes its command
        // branch and the current-command assertion applies.
        super(ctx, ctx.JRC_GetAtCmdRunState());
      }

      //JRC_State interface
      //--------------------------------------------------------------------------
      public JRC_StateTransition[] getStateTransitionTable()
      {
        JRC_StateTransition[] stt = 
        {
            new JRC_StateTransition(
                JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ,
                JRC_Event_Exit_WaitForDataModeLeft_On_E_JRC_CONTEXT_TERMINATE_REQ)
        };
        return stt;
      }
  };

  //JRC_State_WaitForAllCtxTerminated
  //----------------------------------
  private class JRC_State_WaitForAllCtxTerminated extends JRC_State
  {
    //list of contexts pending to send E_JRC_CONTEXT_TERMINATE_RSP event
    private Vector m_pending_rsp_events = new Vector();

    //Event Handlers
    //--------------------------------------------------------------------------

    //JRC_Event_WaitForAllCtxTerminated_On_E_JRC_CONTEXT_TERMINATE_RSP
    //---------------------------------------------------------------------
    private final JRC_EventHandler JRC_Event_WaitForAllCtxTerminated_On_E_JRC_CONTEXT_TERMINATE_RSP = 
      new JRC_EventHandler()
      {
      // Counts down the contexts from which a terminate response is still awaited; the exit
      // handlers are notified only when the count reaches zero.
      public Result handleJrcEvent(JRC_Context ctx, JRC_Event xevt)
      {
        m_log.debug(
            ">>  JRC_Event_WaitForAllCtxTerminated_On_E_JRC_CONTEXT_TERMINATE_RSP() ");

        //sanity checks
        if (xevt.getEventId()!=JRC_EventId.E_JRC_CONTEXT_TERMINATE_RSP.getId())
        {
          throw new JRC_UnexpectedEventException(xevt);
        }
        // Only the generic context waits for terminate responses; any other context gets the
        // unexpected-event handler.
        if (ctx != JRC_GenericContext.getInstance())
        {
          return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(ctx,xevt);
        }

        JRC_Event_CONTEXT_TERMINATE_RSP terminateRsp = (JRC_Event_CONTEXT_TERMINATE_RSP)xevt;

        // remove terminated context from pending vector
        if (!m_pending_rsp_events.contains(terminateRsp.m_terminated_ctx))
        {
          // A response from a context that is not pending, such as a duplicate, only logs a
          // warning and leaves the remaining count unchanged. Example: with contexts A and B
          // pending, a second response from A leaves B pending.
          m_log.warning("unexpected event - context already terminated");
        }
        else
        {
          m_pending_rsp_events.removeElement(terminateRsp.m_terminated_ctx);
        }

        // no contexts left pending?
        if (m_pending_rsp_events.size() == 0)
        {
          // all contexts have been terminated
          // notify exit handlers
          m_log.info(ctx.getName() + " all contexts have been terminated");
          m_log.info(ctx.getName() + " State Idle: get exit handler");
          
          // Switches the generic context to the exit-handler wait state, so later terminate
          // responses are not handled by this state.
          notifyExitHandlers(ctx);
        }

        return JRC_EventHandler.Result.XRET_PROCESSED;
      }
      };

      //constructor
      //--------------------------------------------------------------------------
      public JRC_State_WaitForAllCtxTerminated(
          JRC_Context ctx, 
          Vector vct_pending_contexts)
      {
        super(ctx, ctx.JRC_GetIdleState());
        // The Vector is the one filled by the idle terminate-indication handler, and it is used
        // here without copying.
        m_pending_rsp_events = vct_pending_contexts;
      }

      //JRC_State interface
      //--------------------------------------------------------------------------
      public JRC_StateTransition[] getStateTransitionTable()
      {
        // Only terminate responses are listed; other events are resolved through the idle super
        // state.
        JRC_StateTransition[] stt = 
        {
            new JRC_StateTransition(
                JRC_EventId.E_JRC_CONTEXT_TERMINATE_RSP,
                JRC_Event_WaitForAllCtxTerminated_On_E_JRC_CONTEXT_TERMINATE_RSP)
        };
        return stt;
      }
  };
}
