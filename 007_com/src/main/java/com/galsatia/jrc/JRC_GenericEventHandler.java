package com.galsatia.jrc;

/**
 * commonly used event handler functions encapsulated in static handler objects.
 */
public class JRC_GenericEventHandler
{
  /// handle any AT Command end with OK
  public final static JRC_EventHandler JRC_Event_AtCommandEndOk = new JRC_EventHandler()  {
      /** @copydoc JRC_EventHandler::handleJrcEvent() */
      public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
        // Logs the event name and id before ending the command so the trace shows which event
        // closed it.
        context.m_logHsm.debug(">   JRC_Event_AtCommandEndOk() on "+iev.toString()+"("+iev.getEventId()+")");
        context.JRC_CommandEndOk();
        return Result.XRET_PROCESSED;
      }
    };

  /// handle any AT Command end with an error
  public final static JRC_EventHandler JRC_Event_AtCommandEndError = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_AtCommandEndError() on "+iev.toString()+"("+iev.getEventId()+")");
      // Ends the running command with the generic ERROR code, whatever error the event carried.
      context.JRC_CommandEnd(JRC_ResultCode.ERROR);
      return Result.XRET_PROCESSED;
    }
  };
  /// progress print loop state event
  public final static JRC_EventHandler JRC_Event_OnPrintLoopReadyInd = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_OnPrintLoopReadyInd() on "+iev.toString()+"("+iev.getEventId()+")");
      // The cast assumes this handler is only registered for PRINT_LOOP_READY_IND events; any
      // other event type throws ClassCastException.
      context.JRC_CommandEnd(((JRC_Event_PRINT_LOOP_READY_IND)iev).m_finalResultCode);
      return Result.XRET_PROCESSED;
    }
  };
  //---------------------------------------------------
  // use handler objects to handle common use cases
  //---------------------------------------------------
  /// method to ignore the event
  public final static JRC_EventHandler JRC_Event_IgnoreEvent = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_IgnoreEvent(): "+iev.toString()+"("+iev.getEventId()+")");
      // Reports the event as processed so it is consumed and not passed on or queued.
      return Result.XRET_PROCESSED;
    }
  };

  /// method to defer the event to the first position in the pending queue
  public final static JRC_EventHandler JRC_Event_DeferEventPendFirst = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_DeferEventPendFirst() on "+iev.toString()+"("+iev.getEventId()+")");
      // The returned result comes from the context, so the event may or may not be counted as
      // processed.
      return context.nonIdle_HandleDeferredSignalPendFirst(iev);
    }
  };
  
  /// method to defer the event to the last position in the pending queue
  public final static JRC_EventHandler JRC_Event_DeferEventPendLast = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_DeferEventPendLast() on "+iev.toString()+"("+iev.getEventId()+")");
      return context.nonIdle_HandleDeferredSignalPendLast(iev);
    }
  };
  /// method to defer the event
  public final static JRC_EventHandler JRC_Event_DeferEvent = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_DeferEvent(): "+iev.toString()+"("+iev.getEventId()+")");
      // Unlike the PendFirst and PendLast variants, the queue position is left to the context.
      return context.nonIdle_HandleDeferredSignal(iev);
    }
  };
  /// method to defer the event until state idle is reached
  public final static JRC_EventHandler JRC_Event_DeferEventUntilIdleState = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_DeferEventUntilIdleState(): "+iev.toString()+"("+iev.getEventId()+")");
      return context.nonIdle_HandleDeferredSignalUntilIdleState(iev);
    }
  };
  /// handler object to handle unexpected events
  public final static JRC_EventHandler JRC_Event_UnexpectedEvent = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_UnexpectedEvent(): "+iev.toString()+"("+iev.getEventId()+")");
      // Unexpected events go to the development assert, while fatal events below use the stricter
      // JRC_Assert.
      new JRC_DevAssert().fail();
      // Still returns processed so the state machine goes on if the assert does not stop
      // execution.
      return Result.XRET_PROCESSED;
    }
  };
  /// handler object to handle fatal events
  public final static JRC_EventHandler JRC_Event_FatalEvent = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   JRC_Event_FatalEvent(): "+iev.toString()+"("+iev.getEventId()+")");
      new JRC_Assert().fail();
      return Result.XRET_PROCESSED;
    }
  };

  /// pend last handler for absolute pend of URC's
  public final static JRC_EventHandler VRC_Event_NonIdle_HandleUrc_PendLast = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   VRC_Event_NonIdle_HandleUrc_PendLast() on"+iev.toString()+"("+iev.getEventId()+")");
      // Queues the URC on the default queue with the fixed non-idle pending mode, ignoring the
      // user setting.
      return context.nonIdle_HandleUrcSignal(context, iev, context.getDefaultUrcPendingQueue(), JRC_ParameterEventMode.nonIdlePendUrc);
    }
  };

  /// pend last handler for pending of URC's with in-band notifications
  public final static JRC_EventHandler VRC_Event_NonIdle_HandleUrc_PendLastWithInBand = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   VRC_Event_NonIdle_HandleUrc_PendLastWithInBand() on"+iev.toString()+"("+iev.getEventId()+")");
      return context.nonIdle_HandleUrcSignal(context, iev, context.getDefaultUrcPendingQueue(), JRC_ParameterEventMode.nonIdlePendUrcWithInBand);
    }
  };

  /// event handler for URC's with CMER (as set by user)
  public final static JRC_EventHandler VRC_Event_NonIdle_HandleUrc_AsSetByCmer = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   VRC_Event_NonIdle_HandleUrc_AsSetByCmer() on"+iev.toString()+"("+iev.getEventId()+")");
      // A new mode object is built on each event, so the current user setting is read again every
      // time.
      return context.nonIdle_HandleUrcSignal(context,iev, context.getDefaultUrcPendingQueue(), new JRC_ParameterEventMode().getCurrentSetting(context));
    }
  };

  /// event handler for URC's with CNMI (as set by user)
  public final static JRC_EventHandler VRC_Event_NonIdle_HandleUrc_AsSetByCnmi = new JRC_EventHandler()  {
    /** @copydoc JRC_EventHandler::handleJrcEvent() */
    public JRC_EventHandler.Result handleJrcEvent(JRC_Context context, JRC_Event iev) {
      context.m_logHsm.debug(">   VRC_Event_NonIdle_HandleUrc_AsSetByCnmi() on"+iev.toString()+"("+iev.getEventId()+")");
      // CNMI-driven URCs go to the SMS queue instead of the default queue.
      return context.nonIdle_HandleUrcSignal(context,iev, context.getSmsUrcPendingQueue(), new JRC_ParameterEventMode().getCurrentSetting(context));
    }
  };
}
