/*
 * Switches an AT command context between command mode and data mode in two asynchronous steps
 * driven by the context's state machine. Entering runs its checks, attaches the data carrier,
 * stops receive flow, asks the factory to enable data mode and parks the context in a wait state.
 * The E_JRC_DATA_MODE_CHANGED_IND that follows queues an intermediate result code, and its sent
 * indication hands this object to the context, resumes receive flow and moves to the caller's
 * data-processing state. Leaving mirrors this through a second wait state that detaches the
 * carrier and lowers DSR. The continue state and event link the two halves and are cleared once
 * posted.
 */
package com.galsatia.jrc;

public class JRC_DataMode {

	private JRC_Context m_ctx = null;
	/**
	 * State and event to resume with once a mode change completes: the data-processing pair on
	 * enter, the caller's pair on leave. A failed change swaps in a failure event, and both fields
	 * are nulled after posting.
	 */
	private JRC_State m_continueState = null;
	private JRC_Event m_continueEvent = null;
	private boolean m_supportsEscapeSequence = false;
	private boolean m_supportsDTR = false;
	private boolean m_supportsDSR = false;
	/**
	 * Set on each enter and called only by the enabled handler after a successful change.
	 */
	private DataModeEnterResultCodePrinter m_resultCodePrinter = null;
	/**
	 * Each wait state maps one event id to one handler field declared below; entering uses the
	 * enabled state and then the result-code state, while leaving uses the disabled state.
	 */
	private JRC_State m_waitForIntermediateResultCodeSent = null;
	private JRC_State m_waitForDataModeEnabled = null;
	private JRC_State m_waitForDataModeDisabled = null;
	/**
	 * Non-null from an accepted enter until the disabled handler runs; a second enter in between
	 * throws.
	 */
	private JRC_DataCarrier m_dataCarrier = null;
	private JRC_Log m_log = JRC_Log.getLogger("atc.datamode");

	/**
	 * constructor
	 * 
	 * @param ctx
	 * @param supportsEscapeSequence
	 * @param supportsDTR
	 * @param supportsDSR
	 */
	public JRC_DataMode(JRC_Context ctx, boolean supportsEscapeSequence, boolean supportsDTR, boolean supportsDSR) {
		m_ctx = ctx;
		m_supportsEscapeSequence = supportsEscapeSequence;
		m_supportsDTR = supportsDTR;
		m_supportsDSR = supportsDSR;

		m_waitForIntermediateResultCodeSent = new JRC_State(m_ctx, m_ctx.JRC_GetState())
		{
			public JRC_StateTransition[] getStateTransitionTable()
			{
				return new JRC_StateTransition[]
					{
					new JRC_StateTransition(JRC_EventId.E_JRC_INTERMEDIATE_RESULT_CODE_SENT_IND,		JRC_Event_On_E_RESPONSE_BUFFER_SENT_IND)
					};
			}
		};

		m_waitForDataModeEnabled = new JRC_State(m_ctx, m_ctx.JRC_GetState())
		{
			public JRC_StateTransition[] getStateTransitionTable()
			{
				return new JRC_StateTransition[]
					{
					new JRC_StateTransition(JRC_EventId.E_JRC_DATA_MODE_CHANGED_IND,		JRC_Event_On_E_DATAMODE_ENABLED_IND)
					};
			}
		};


		m_waitForDataModeDisabled = new JRC_State(m_ctx, m_ctx.JRC_GetState())
		{
			public JRC_StateTransition[] getStateTransitionTable()
			{
				return new JRC_StateTransition[]
					{
					new JRC_StateTransition(JRC_EventId.E_JRC_DATA_MODE_CHANGED_IND,		JRC_Event_On_E_DATAMODE_DISABLED_IND)
					};
			}
		};

	}

	/**
	 * The state is switched before the event is posted, so the event is posted while the context
	 * is already in the continue state; clearing both fields keeps a stale pair from being posted
	 * again.
	 */
	private void backToUserStateAndPostEvent()
	{
		m_log.debug("set continue state");
		m_ctx.JRC_SetState(m_continueState);
		m_ctx.JRC_PostEvent(m_continueEvent);
		// clear these
		m_continueState = null;
		m_continueEvent = null;
	}

	/**
	 * All checks run before any field changes, so a rejected call leaves this object untouched; a
	 * null carrier fails with a NullPointerException at isAvailable.
	 */
	private void enterDataMode(JRC_DataCarrier dataCarrier, JRC_State_DataProcessing dataProcessingState, JRC_Event dataProcessingContinueEvent, DataModeEnterResultCodePrinter resultCodePrinter)
	{

		if (m_ctx.getDataMode() != null)
		{
			throw new IllegalStateException("data mode already entered");
		}
		if (null == dataProcessingState)
		{
			throw new NullPointerException("parameter dataProcessingState is null");
		}
		if (null == dataProcessingContinueEvent)
		{
			throw new NullPointerException("parameter dataProcessingEvent is null");
		}

		if (m_dataCarrier != null)
		{
			throw new IllegalStateException("data carrier already set");
		}
		if (!dataCarrier.isAvailable()) 
		{
			throw new IllegalStateException("data carrier is not available");      
		}

		m_dataCarrier = dataCarrier;
		m_continueState = dataProcessingState;
		m_continueEvent = dataProcessingContinueEvent;

		// make JRCC ready for data mode
		m_dataCarrier.setDataMode(this);	
		// Receive flow stays off until the result-code sent handler turns it back on.
		m_ctx.getIoDevice().setRxFlow(false);
		m_resultCodePrinter = resultCodePrinter;

		// now enable data mode for the model - DO THIS LAST
		m_log.debug("change to data mode");
		JRC_Factory.getInstance().enableDataMode(m_ctx,
				m_supportsEscapeSequence);
		// The enable outcome arrives as E_JRC_DATA_MODE_CHANGED_IND, which this wait state hands
		// to JRC_Event_On_E_DATAMODE_ENABLED_IND.
		m_ctx.JRC_SetState(m_waitForDataModeEnabled);        
	}

	/**
	 * enter data mode with an optional result code filled with output parameters
	 * 
	 * @param dataCarrier
	 * @param dataProcessingState
	 * @param dataProcessingContinueEvent
	 * @param outputParameterList
	 */
	public void enterDataMode(
			JRC_DataCarrier dataCarrier, 
			JRC_State_DataProcessing dataProcessingState,
			JRC_Event dataProcessingContinueEvent, 
			final JRC_Parameter [] outputParameterList) 
	{
		// A null or empty parameter list prints nothing.
		enterDataMode(dataCarrier, dataProcessingState, dataProcessingContinueEvent, new DataModeEnterResultCodePrinter()
		{			
			public void printIntermediateResultCode() 
			{
				if (outputParameterList != null && outputParameterList.length > 0)
				{
					m_ctx.getResponseBuffer().putOutputParameterList(m_ctx, outputParameterList);
				}
			}
		});
	}

	/**
	 * enter data mode with an optional result code helper object
	 * @param dataCarrier
	 * @param dataProcessingState
	 * @param dataProcessingContinueEvent
	 * @param resultCode
	 */
	public void enterDataMode(
			JRC_DataCarrier dataCarrier, 
			JRC_State_DataProcessing dataProcessingState,
			JRC_Event dataProcessingContinueEvent, 
			final JRC_ResultCodeHelper resultCode) 
	{
		// A null helper prints nothing; otherwise the helper's intermediate result code goes into
		// the context's response buffer.
		enterDataMode(dataCarrier, dataProcessingState, dataProcessingContinueEvent, new DataModeEnterResultCodePrinter()
		{
			public void printIntermediateResultCode() 
			{
				if (resultCode != null)
				{
					m_ctx.getResponseBuffer().putIntermediateResultCode(m_ctx, resultCode);
				}
			}
		});

	}

	/**
	 * leave data mode and continue in the given state with the given event
	 * 
	 * @param continueState
	 * @param continueEvent
	 */
	public void leaveDataMode(JRC_State continueState, JRC_Event continueEvent) 
	{
		m_log.debug("leave data mode");

		if (null == continueState)
		{
			throw new NullPointerException("no continueState given");
		}
		if (null == continueEvent)
		{
			throw new NullPointerException("no continueEvent given");
		}
		m_continueState = continueState;
		m_continueEvent = continueEvent;
		// Entering registers this object with the context only after the result code is sent, but
		// leaving clears the context's data mode at once, before the factory replies.
		m_ctx.setDataMode(null);

		// should be last
		JRC_Factory.getInstance().disableDataMode(m_ctx);
		// The disable outcome is again E_JRC_DATA_MODE_CHANGED_IND, this time handed to the
		// disabled handler.
		m_ctx.JRC_SetState(m_waitForDataModeDisabled);        
	}    

	boolean supportsEscapeSequence() {
		return m_supportsEscapeSequence;
	}

	boolean supportsDtrLine() {
		return m_supportsDTR;
	}

	boolean supportsDsrLine() {
		return m_supportsDSR;
	}

	/**
	 * DSR is driven only when the line is supported and the AT&S setting equals
	 * isOffInCommandModeAndOnInDataMode. Enter passes true and leave passes false; in every other
	 * case the line is left as it is.
	 */
	private void setDsrState(boolean active) 
	{
		if (m_supportsDSR) 
		{
			// read AT&S settings and use if DSR has to be set or not
			m_log.info("set DSR accoring AT&S setting");
			JRC_ParameterDSRMode mode = new JRC_ParameterDSRMode();
			if (
					JRC_ParameterDSRMode.isOffInCommandModeAndOnInDataMode
					==
					mode.getCurrentSetting(m_ctx))
			{
				m_ctx.getIoDevice().setDsr(active);
			}
		}
	}


	/**
	 * Handles the INTERMEDIATE_RESULT_CODE_SENT_IND given to the transmit call in the enabled
	 * handler. The context gets this object before receive flow resumes and before the continue
	 * state takes over.
	 */
	private final JRC_EventHandler JRC_Event_On_E_RESPONSE_BUFFER_SENT_IND = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event event) {

			m_log.debug("set status lines");
			setDsrState(true);
			m_ctx.setDataMode(JRC_DataMode.this);
			m_ctx.getIoDevice().setRxFlow(true);

			// continue in data mode
			m_log.debug("enter data mode");

			backToUserStateAndPostEvent();
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};

	// from factory
	private final JRC_EventHandler JRC_Event_On_E_DATAMODE_ENABLED_IND = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event event) {
			boolean result = false;
			JRC_Event_DATA_MODE_CHANGED_IND evt = ((JRC_Event_DATA_MODE_CHANGED_IND) event);

			if (evt.isDataModeChangeSuccess())
			{
				if (!m_supportsEscapeSequence || evt.isEscapeSetSuccess())
				{
					result = true;
				}
			}

			if (result)
			{
				m_log.debug("transmit intermediate result code");        
				if (m_resultCodePrinter != null)
				{
					m_resultCodePrinter.printIntermediateResultCode();
				}
			}           

			if (!result)
			{
				m_continueEvent = new JRC_Event_DATA_MODE_ENTER_FAIL_IND();
			}

			// continue in data mode after post of data
			JRC_Event_INTERMEDIATE_RESULT_CODE_SENT_IND subEvent = new JRC_Event_INTERMEDIATE_RESULT_CODE_SENT_IND();
			// Both outcomes reach this call, passing the result-code wait state and the one event
			// that state handles.
			m_ctx.JRC_TxBuf_TransmitData_Secure(
					m_waitForIntermediateResultCodeSent, subEvent,
					true);

			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};

	/**
	 * Uses the same success rule as the enabled handler. A failure replaces the continue event
	 * with COMMAND_MODE_ENTER_FAIL_IND, while the carrier is detached and DSR lowered either way.
	 */
	private final JRC_EventHandler JRC_Event_On_E_DATAMODE_DISABLED_IND = new JRC_EventHandler() {
		public Result handleJrcEvent(JRC_Context ctx, JRC_Event event) {
			boolean result = false;
			JRC_Event_DATA_MODE_CHANGED_IND evt = ((JRC_Event_DATA_MODE_CHANGED_IND) event);

			if (evt.isDataModeChangeSuccess())
			{
				if (!m_supportsEscapeSequence || evt.isEscapeSetSuccess())
				{
					result = true;
				}
			}            

			if (!result)
			{
				m_continueEvent = new JRC_Event_COMMAND_MODE_ENTER_FAIL_IND();
			}

			m_dataCarrier.setDataMode(null);
			m_dataCarrier = null;

			setDsrState(false);

			backToUserStateAndPostEvent();
			return JRC_EventHandler.Result.XRET_PROCESSED;            
		}
	};

	/**
	 * Callback built by each public enterDataMode overload around its own kind of result code.
	 */
	private interface DataModeEnterResultCodePrinter
	{
		void printIntermediateResultCode();
	}

	// events
	private class JRC_Event_DATA_MODE_ENTER_FAIL_IND extends JRC_Event {
		public JRC_Event_DATA_MODE_ENTER_FAIL_IND() {
			super(JRC_EventId.E_JRC_DATA_MODE_ENTER_FAIL_IND);
		}
	}

	/**
	 * Posted as the continue event when leaving data mode fails.
	 */
	private class JRC_Event_COMMAND_MODE_ENTER_FAIL_IND extends JRC_Event {
		public JRC_Event_COMMAND_MODE_ENTER_FAIL_IND() {
			super(JRC_EventId.E_JRC_COMMAND_MODE_ENTER_FAIL_IND);
		}
	}

	/**
	 * Its id is the one m_waitForIntermediateResultCodeSent maps to the sent handler.
	 */
	private class JRC_Event_INTERMEDIATE_RESULT_CODE_SENT_IND extends JRC_Event {
		public JRC_Event_INTERMEDIATE_RESULT_CODE_SENT_IND() {
			super(JRC_EventId.E_JRC_INTERMEDIATE_RESULT_CODE_SENT_IND);
		}
	}
}
