/*
 * Runs one AT command channel as an event-driven state machine. Device listener callbacks and
 * other callers turn I/O happenings into events posted on m_postedEventQueue, and the
 * JRC_ContextThread started at the end of init takes them one at a time and passes them to the Hsm
 * through dispatchJrcEvent. State handlers ask for a move with JRC_SetState, which only records
 * m_newState; HsmHandleEventTable applies it after a handler reports XRET_PROCESSED, and
 * setNextState then replays deferred events and, on reaching idle, reposts held URC events.
 * Responses are built in m_responseBuffer and written by the TxBuf methods, which park in an
 * XON-wait state when the device takes only part of the data. Static state tracks the connected
 * contexts and the device names that still have to report initialization before startup is
 * announced.
 */
package com.galsatia.jrc;

import com.galsatia.config.ScfgNvMgr;
import com.galsatia.debug.Debug;
import com.galsatia.jat.JRC_NativeFeatures;
import com.galsatia.jrc.jhsm.Hsm;
import com.galsatia.uta.cwm.cwm_gpio_internal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class JRC_Context {
    /**
     * Registry of every initialized non-generic context in creation order; a context's position
     * plus one becomes its instance name, and the static lookups and init lock on this vector
     * while touching it.
     */
    private static Vector m_connectedContexts = new Vector(32, 10);
    JRC_Log m_logHsm = JRC_Log.getLogger("core.hsm");
    JRC_Log m_logCtx = JRC_Log.getLogger("core.context");
    JRC_Log m_logbuf = JRC_Log.getLogger("core.rspbuf");
    JRC_Log m_logUrc = JRC_Log.getLogger("core.urc");
    private Hsm m_hsm = new Hsm();
    /**
     * Replaced in init with "c0" for the generic context or "c<n>" for a registered one.
     */
    String m_instanceName = "c???";
    /**
     * Init and idle states are created by init itself, so setInitState and setIdleState can
     * succeed only before init, and init then rejects the already-set state.
     */
    private JRC_State m_initState = null;
    private JRC_State m_idleState = null;
    private JRC_State m_terminateState = null;
    /**
     * The command, URC-flush and data-mode wait states are created only on the non-generic path of
     * init, so on the generic context these stay null.
     */
    private JRC_State m_waitForCmdLineStartState = null;
    private JRC_State m_waitForCmdLineFoundState = null;
    private JRC_State m_waitForCmdLineDoneState = null;
    private JRC_State m_waitForCmdRunState = null;
    private JRC_State m_waitForCmdEndState = null;
    private JRC_State m_waitForCmdDoneState = null;
    private JRC_State m_waitForUrcFlushedIdleState = null;
    private JRC_State m_waitForUrcFlushedNonIdleState = null;
    private JRC_State m_waitForInitHandlerEndState;
    private JRC_State m_waitForExitHandlerEndState;
    private JRC_State m_atCmdRunState = null;
    private JRC_State m_waitForCmdDataModeLeftState = null;
    private JRC_State m_waitForUrcDataModeLeftState = null;
    /**
     * Non-null only while the channel is in data mode; read and write refuse to work when it is
     * null.
     */
    private JRC_DataMode m_dataMode = null;
    /**
     * Mirrors the state last applied by setNextState; set to the init state just before the thread
     * starts.
     */
    private JRC_State m_curState = null;
    /**
     * A requested transition that has not been applied yet; JRC_SetState asserts only one request
     * is pending at a time.
     */
    private JRC_State m_newState = null;
    boolean m_calledSetState = false;
    /**
     * Filled by JRC_PostEvent from any thread; the context thread reads it only when the working
     * queue is empty.
     */
    JRC_PostedEventQueue m_postedEventQueue = new JRC_PostedEventQueue();
    /**
     * Receives the deferred and posted events on each transition; the thread drains this before
     * the posted queue.
     */
    JRC_WorkingEventQueue m_workingEventQueue = new JRC_WorkingEventQueue();
    /**
     * Events a state chose to defer; flushPendingQueue moves them to the working queue after the
     * next state change.
     */
    private JRC_EventQueue m_pendingEventQueue = new JRC_EventQueue(25);
    /**
     * URC and other events held until the context returns to idle, when setNextState reposts them.
     */
    private JRC_EventQueue m_defaultUrcPendingQueue = new JRC_EventQueue();
    private JRC_EventQueue m_smsUrcPendingQueue = new JRC_EventQueue();
    private JRC_IoDevice m_ioDevice = null;
    JRC_LogicalDevice m_logicalDevice = null;
    /**
     * init and findContext accept only values from 1 to 38.
     */
    int m_uniqueIndex = 0;
    private JRC_ResponseBuffer m_responseBuffer = new JRC_ResponseBuffer();
    /**
     * Offset of the first byte of the current response not yet written; reset to 0 for each new
     * response so a partial write can resume from here.
     */
    private int m_transmitted_data = 0;
    /**
     * The AT command or URC being handled, null between activities; onUrcBegin and onAtCmdBegin
     * assert it is null before setting it.
     */
    private JRC_Activity m_curActivity = null;
    private JRC_AtCmd_OperationType m_curOper = null;
    /**
     * State and event used once the pending response has been fully written; both are cleared
     * after use.
     */
    private JRC_State m_curContinueState = null;
    private JRC_Event m_curContinueEvent = null;
    /**
     * The thread checks this before each event, so clearing it lets the event in progress finish
     * before the thread exits.
     */
    boolean m_taskRunning = true;
    private JRC_Parser m_parser = new JRC_Parser();
    private Vector m_cmds_to_initialize = null;
    private JRC_Database m_db = new JRC_Database();
    private JRC_UrcEnabledList m_enabledUrcs = new JRC_UrcEnabledList();
    /**
     * Created with the context but started only at the end of init, after the states and
     * m_curState are in place.
     */
    private Thread m_task = new JRC_ContextThread(this);
    /**
     * Forwards device callbacks to the notify methods, which only post events, so device callbacks
     * never run state handlers directly; the TX-complete, RTS, DTR-status and URC-output-enable
     * callbacks are ignored here.
     */
    private JRC_IoDeviceListener m_dev_listener = new JRC_IoDeviceListener() {
        public void handleTxDataEmpty() {
            JRC_Context.this.notifyTxEmpty();
        }

        public void handleTxDataComplete() {
        }

        public void handleRxDataAvail() {
            JRC_Context.this.notifyRxAvail();
        }

        public void handleRtsStatusChanged(boolean _rtsEnabled) {
        }

        public void handleDtrStatusChanged(boolean _dtrHigh) {
        }

        public void handleDisconnect(JRC_IoDevice _dev) {
            JRC_Context.this.notifyDeviceDisconnect(_dev);
        }

        public void handleCommandLineStart(JRC_IoDevice _dev) {
            JRC_Context.this.notifyCommandLineStart();
        }

        public void handleCommandLineEnd(JRC_IoDevice _dev) {
            JRC_Context.this.notifyCommandLineEnd();
        }

        public void handleCommandLineAvail(JRC_IoDevice _dev, byte[] _data) {
            JRC_Context.this.notifyCommandLineAvail(_dev, _data);
        }

        public void handleCommandLineComplete(JRC_IoDevice _dev, byte[] _resultCode, boolean _hasError) {
            JRC_Context.this.notifyCommandLineComplete(_dev, _resultCode, _hasError);
        }

        public void handleCommandAvail(JRC_IoDevice _dev, int _offset) {
            JRC_Context.this.notifyCommandAvail(_dev, _offset);
        }

        public void handleCommandComplete(JRC_IoDevice _dev, byte[] _resultCode, boolean _hasError, boolean _isEndOnly) {
            JRC_Context.this.notifyCommandComplete(_dev, _resultCode, _hasError, _isEndOnly);
        }

        public void handleDataModeChanged(boolean _inDataMode, boolean _directData) {
            JRC_Context.this.notifyDatamodeChanged(_inDataMode, _directData);
        }

        public void handleDtrChanged(boolean _dtrHigh) {
            JRC_Context.this.notifyDtrStateChanged(_dtrHigh);
        }

        public void handleEscapeDetected() {
            JRC_Context.this.notifyEscapeDetected();
        }

        public void handleUrcOutputEnable(JRC_IoDevice _dev) {
        }

        public void handleUserBreak(JRC_IoDevice _dev) {
            JRC_Context.this.notifyUserBreak();
        }

        public void handlePatchedCommandLineComplete(JRC_IoDevice_UTA _dev, byte[] _resultCode, boolean _hasError) {
            JRC_Context.this.notifyPatchedCommandLineComplete(_resultCode, _hasError);
        }

        public void handlePatchedCommandComplete(JRC_IoDevice_UTA _dev, byte[] _resultCode, boolean _hasError) {
            JRC_Context.this.notifyPatchedCommandComplete(_resultCode, _hasError);
        }

        public void handlePatchedResponseAvail(JRC_IoDevice_UTA _dev, byte[] _data) {
            JRC_Context.this.notifyPatchedResponseAvail(_data);
        }
    };
    /**
     * Device names whose contexts must report initialization before the JRC is announced as
     * started; the "null" entry matches the generic context because notifyInitialized uses that
     * name for it.
     */
    static final String[] m_contexts_to_initialize = {"null", "/tyCo/0", "/iojava/0", "/iojava/1", "/iojava/2", "/iojava/3", "/iojava/4", "/iojava/5", "/iojava/6", "/iojava/7"};
    /**
     * Must stay declared after m_contexts_to_initialize, since static initializers run in textual
     * order and the copy would otherwise read a null array.
     */
    static Vector m_contexts_not_initialized = getContextsNotInitialized();
    /**
     * Guards notifyStarted so startup is announced at most once.
     */
    static boolean bNotifyInitalized = false;
    int m_dataCarrierCount = 0;
    private Vector m_cmdPatches = new Vector();
    /**
     * While set, responses are appended to this buffer instead of being written to the device.
     */
    private JRC_PatchedResponseBuffer m_patched_response_buffer = null;
    /**
     * Upper bound on queued patches, 10 from getMaxPatches.
     */
    private static int MAX_CMD_PATCHES = getMaxPatches();
    private boolean m_terminate_requested = false;

    public JRC_UrcEnabledList getUrcEnabledList() {
        return this.m_enabledUrcs;
    }

    JRC_Database getDatabase() {
        return this.m_db;
    }

    JRC_ResponseBuffer getResponseBuffer() {
        return this.m_responseBuffer;
    }

    Vector getCommandsToInitialize() {
        return this.m_cmds_to_initialize;
    }

    /**
     * Returns a snapshot array taken under the lock, so callers can iterate without holding it;
     * the generic context is never in it.
     */
    public static JRC_Context[] getAllConnectedContexts() {
        synchronized(m_connectedContexts) {
            JRC_Context[] contexts = new JRC_Context[m_connectedContexts.size()];
            m_connectedContexts.copyInto(contexts);
            return contexts;
        }
    }

    /**
     * Puts the generic context at index 0 ahead of the registered ones; with c1 and c2 connected
     * the result is [generic, c1, c2].
     */
    public static JRC_Context[] getAllContexts() {
        synchronized(m_connectedContexts) {
            Vector allContexts = new Vector(m_connectedContexts.size() + 1);
            JRC_Context[] contexts = new JRC_Context[m_connectedContexts.size() + 1];
            allContexts.addElement(JRC_GenericContext.getInstance());

            for(int i = 0; i < m_connectedContexts.size(); ++i) {
                allContexts.addElement(m_connectedContexts.elementAt(i));
            }

            allContexts.copyInto(contexts);
            return contexts;
        }
    }

    /**
     * Stops the context thread's loop; see JRC_ContextThread for when the check happens.
     */
    void terminateThread() {
        this.m_taskRunning = false;
    }

    JRC_Context() {
    }

    /**
     * Reuses a registered context with the same logical device id and index, rebinding it to the
     * new I/O device, or builds and initializes a new one; either way the listener is attached
     * afterwards so device callbacks reach that context.
     */
    JRC_Context createInstance(JRC_IoDevice _ioDevice, JRC_LogicalDevice _logicalDevice, int _uniqueIndex) {
        JRC_Context context = this.findContext(_logicalDevice, _uniqueIndex);
        if (context == null) {
            context = new JRC_Context();
            context.init(_ioDevice, _logicalDevice, _uniqueIndex);
        } else {
            context.setIoDevice(_ioDevice);
        }

        context.enableChannel();
        return context;
    }

    /**
     * Matches on logical device id only and returns the first registered context with that id; a
     * null device fails the dev assert and yields null.
     */
    JRC_Context findContext(JRC_LogicalDevice _logicalDevice) {
        JRC_Context[] contexts = JRC_Context.getAllConnectedContexts();
        if (_logicalDevice == null) {
            (new JRC_DevAssert()).fail();
            return null;
        } else {
            for(int i = 0; i < contexts.length; ++i) {
                if (contexts[i] != null && contexts[i].getLogicalDevice() != null && contexts[i].getLogicalDevice().getId() == _logicalDevice.getId()) {
                    return contexts[i];
                }
            }

            return null;
        }
    }

    JRC_Context findContext(JRC_LogicalDevice _logicalDevice, int _uniqueIndex) {
        JRC_Context[] contexts = JRC_Context.getAllConnectedContexts();
        // A null device or an index outside 1..38 returns null without searching, the same range
        // init enforces.
        if (_logicalDevice != null && _uniqueIndex >= 1 && _uniqueIndex < 39) {
            for(int i = 0; i < contexts.length; ++i) {
                if (contexts[i] != null && contexts[i].getLogicalDevice() != null && contexts[i].getLogicalDevice().getId() == _logicalDevice.getId() && contexts[i].getUniqueIndex() == _uniqueIndex) {
                    return contexts[i];
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * A null device or an out-of-range index is allowed only for the generic context; the
     * remaining checks reject a second init on the same instance.
     */
    void init(JRC_IoDevice _ioDevice, JRC_LogicalDevice _logicalDevice, int _uniqueIndex) {
        if (_ioDevice == null || _logicalDevice == null || _uniqueIndex < 1 || _uniqueIndex >= 39) {
            if (this != JRC_GenericContext.getInstance()) {
                throw new NullPointerException();
            }
        }

        // A context already in the registry has been initialized before.
        if (this.isValidContext(this)) {
            throw new JRC_UnexpectedFlowException("invalid re-initialization");
        } else if (this.m_initState != null) {
            throw new JRC_UnexpectedFlowException("only one INIT state per instance");
        } else {
            this.m_initState = new JRC_State_Init(this, (JRC_State)null);
            if (this.m_idleState != null) {
                throw new JRC_UnexpectedFlowException("only one INIT state per instance");
            } else {
                this.m_idleState = new JRC_State_Idle(this, this.m_initState);
                if (this.m_initState == null) {
                    throw new NullPointerException();
                } else if (this.m_idleState == null) {
                    throw new NullPointerException();
                } else {
                    // setIoDevice is called further down, so a device already attached here means
                    // this instance was set up elsewhere.
                    if (this.m_ioDevice != null) {
                        throw new JRC_UnexpectedFlowException("invalid re-initialization");
                    } else {
                        // The Hsm starts in the init state before any handler state exists;
                        // JRC_SetState later relies on the Hsm having a current state.
                        this.m_hsm.init(this.m_initState);
                        this.m_waitForInitHandlerEndState = new JRC_State_InitWaitForHandlerEnd(this);
                        this.m_waitForExitHandlerEndState = new JRC_State_ExitWaitForHandlerEnd(this, this.m_initState);
                        Class[] commandClasses = JRC_CommandTable.getCommandClasses();
                        this.m_cmds_to_initialize = new Vector();

                        // Each command class from the command table is queued for initialization
                        // through getCommandsToInitialize.
                        for(int i = 0; i < commandClasses.length; ++i) {
                            this.m_cmds_to_initialize.addElement(commandClasses[i]);
                        }

                        if (this != JRC_GenericContext.getInstance()) {
                            // The context is added before its name is computed, because the name
                            // comes from its position in the registry.
                            synchronized(m_connectedContexts) {
                                m_connectedContexts.addElement(this);
                            }

                            // For example the third registered context gets index 2 and the name
                            // "c3".
                            this.m_instanceName = "c" + Integer.toString(m_connectedContexts.indexOf(this) + 1);
                            this.setIoDevice(_ioDevice);
                            this.m_logicalDevice = _logicalDevice;
                            this.m_uniqueIndex = _uniqueIndex;
                            this.m_atCmdRunState = new JRC_State_AtCmdProcessing(this);
                            this.m_waitForCmdLineStartState = new JRC_State_AtCmdlineProcessingWaitForCmdLineStart(this);
                            this.m_waitForCmdLineFoundState = new JRC_State_AtCmdlineProcessingWaitForCmdLineFound(this);
                            this.m_waitForCmdLineDoneState = new JRC_State_AtCmdlineProcessingWaitForCmdLineDone(this);
                            this.m_waitForCmdRunState = new JRC_State_AtCmdProcessingWaitForAtCmdRun(this);
                            this.m_waitForCmdEndState = new JRC_State_AtCmdProcessingWaitForAtCmdEnd(this);
                            this.m_waitForCmdDoneState = new JRC_State_AtCmdProcessingWaitForAtCmdDone(this);
                            this.m_waitForUrcFlushedIdleState = new JRC_State_UrcOutputWaitForUrcFlushed(this);
                            this.m_waitForUrcFlushedNonIdleState = new JRC_State_AtCmdlineProcessingWaitForUrcFlushed(this);
                            // Two data-mode wait states: one resumes command processing, the other
                            // resumes URC flushing; JRC_GetDataModeState picks between them.
                            this.m_waitForCmdDataModeLeftState = new JRC_State_WaitForDataModeLeft(this, this.m_atCmdRunState);
                            this.m_waitForUrcDataModeLeftState = new JRC_State_WaitForDataModeLeft(this, this.m_waitForUrcFlushedIdleState);
                            this.m_db.onContextCreation(this);
                            // The SYSSTART URC is enabled for this context and then generated as
                            // its first output, before the startup callback runs.
                            JRC_Urc_SYSSTART sysstart = new JRC_Urc_SYSSTART();
                            JRC_UrcManager.getInstance().setUrcEnable(true, sysstart.getUrcType(), this);
                            this.m_logUrc.info("generate SYSSTART URC");
                            sysstart.generate(JRC.getInstance().getUrc(), this);
                            JRC.getInstance().contextStartupCb(this);
                            this.m_logHsm.debug("new context " + this.m_instanceName + " on device " + _ioDevice.getDeviceName());
                        } else {
                            Debug.AMS("generic context creation");
                            this.m_instanceName = "c0";
                        }

                        // m_curState is set before the thread starts so state queries from the
                        // thread see the init state, and TASK_INITIALIZED is the first event
                        // posted.
                        this.m_curState = this.m_initState;
                        this.m_task.start();
                        this.JRC_PostEvent(new JRC_Event_TASK_INITIALIZED_IND());
                    }
                }
            }
        }
    }

    /**
     * True when the target is in the registry; the generic context is never added, so it always
     * gives false, as does an empty registry.
     */
    boolean isValidContext(JRC_Context target) {
        synchronized(m_connectedContexts) {
            for(int i = 0; i < m_connectedContexts.size(); ++i) {
                if (m_connectedContexts.contains(target)) {
                    return true;
                }
            }

            return false;
        }
    }

    public String getName() {
        return this.m_instanceName;
    }

    JRC_Parser getParser() {
        return this.m_parser;
    }

    /**
     * A URC activity makes the cast fail and yields null; no activity also yields null, since
     * casting null succeeds.
     */
    public JRC_AtCmd getCurrentAtCmd() {
        try {
            return (JRC_AtCmd)this.m_curActivity;
        } catch (ClassCastException e) {
            return null;
        }
    }

    JRC_UrcBase getCurrentUrc() {
        try {
            return (JRC_UrcBase)this.m_curActivity;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Switches the device to URC output and clears the response buffer; onUrcEnd must follow to
     * switch URC output off again.
     */
    void onUrcBegin(JRC_UrcBase _curActivity) {
        (new JRC_DevAssert()).assertNull(this.m_curActivity);
        (new JRC_Assert()).assertNotNull(_curActivity);
        (new JRC_Assert()).assertNotNull(this.m_responseBuffer);
        this.m_curActivity = _curActivity;
        this.m_ioDevice.setUrcOutput(true);
        this.m_responseBuffer.reset();
    }

    /**
     * Stores the operation type, which JRC_PutTestCommandOutputParameterList checks against Test.
     */
    void onAtCmdBegin(JRC_AtCmd _curActivity, JRC_AtCmd_OperationType _oper) {
        (new JRC_DevAssert()).assertNull(this.m_curActivity);
        (new JRC_Assert()).assertNotNull(_curActivity);
        (new JRC_Assert()).assertNotNull(this.m_responseBuffer);
        this.m_curActivity = _curActivity;
        this.m_curOper = _oper;
        this.m_responseBuffer.reset();
    }

    void onUrcEnd() {
        this.m_ioDevice.setUrcOutput(false);
        this.onActivityEnd();
    }

    /**
     * Clears both the activity and the operation so the begin methods' null assertion holds for
     * the next one.
     */
    void onActivityEnd() {
        this.m_curActivity = null;
        this.m_curOper = null;
    }

    public final void JRC_CommandEndOk() {
        this.JRC_CommandEnd(JRC_ResultCode.OK);
    }

    public final void JRC_CommandNotSupported() {
        this.JRC_CommandEnd(JRC_ResultCode.ERROR);
    }

    /**
     * The end indication is posted and the wait-for-end state requested; the state change takes
     * effect only when the running handler returns XRET_PROCESSED, and the event is moved to the
     * working queue by that transition, so it is handled in the new state.
     */
    public final void JRC_CommandEnd(JRC_FinalResultCode _res) {
        this.JRC_PostEvent(new JRC_Event_AT_CMD_END_IND(_res));
        this.JRC_SetState(this.getWaitForCmdEndState());
    }

    /**
     * Until this runs no device callback reaches the context.
     */
    public void enableChannel() {
        this.m_ioDevice.setIoDeviceListener(this.m_dev_listener);
    }

    protected void notifyCommandAvail(JRC_IoDevice _dev, int _offset) {
        this.JRC_PostEvent(new JRC_Event_AT_CMD_DATA_IND(_offset));
    }

    /**
     * Result bytes are decoded as US-ASCII; null bytes give a null result string, and the error
     * flag is inverted into a success flag.
     */
    private void notifyCommandComplete(JRC_IoDevice _dev, byte[] _resultCode, boolean _hasError, boolean _isEndOnly) {
        String resultCode = null;
        if (_resultCode != null) {
            try {
                resultCode = new String(_resultCode, "US-ASCII");
                Debug.JRC("notifyCommandComplete resultcode=" + resultCode);
            } catch (UnsupportedEncodingException e) {
                throw new JRC_Exception("character set US-ASCII is not supported");
            }
        }

        this.JRC_PostEvent(new JRC_Event_AT_CMD_DONE_IND(!_hasError, new JRC_NativeFinalResultCode(resultCode), _isEndOnly));
    }

    private void notifyDeviceDisconnect(JRC_IoDevice _dev) {
        this.JRC_PostEvent(new JRC_Event_IO_CHANNEL_DISABLE_IND(_dev));
    }

    private void notifyCommandLineStart() {
        this.JRC_PostEvent(new JRC_Event_AT_CMDLINE_START_IND());
    }

    private void notifyCommandLineEnd() {
        this.JRC_PostEvent(new JRC_Event_AT_CMDLINE_END_IND());
    }

    private void notifyCommandLineAvail(JRC_IoDevice _dev, byte[] _data) {
        this.JRC_PostEvent(new JRC_Event_AT_CMDLINE_DATA_IND(_data));
    }

    /**
     * Same decoding as notifyCommandComplete, for the end of a whole command line.
     */
    private void notifyCommandLineComplete(JRC_IoDevice _dev, byte[] _resultCode, boolean _hasError) {
        try {
            String resultCode = _resultCode == null ? null : new String(_resultCode, "US-ASCII");
            if (resultCode != null) {
                Debug.JRC("notifyCommandLineComplete: resultCode:" + resultCode);
            }

            this.JRC_PostEvent(new JRC_Event_AT_CMDLINE_DONE_IND(!_hasError, new JRC_NativeFinalResultCode(resultCode)));
        } catch (UnsupportedEncodingException e) {
            throw new JRC_Exception("character set US-ASCII is not supported");
        }
    }

    private void notifyTxEmpty() {
        this.JRC_PostEvent(new JRC_Event_IO_CHANNEL_TXDATA_EMPTY_IND());
    }

    private void notifyRxAvail() {
        this.JRC_PostEvent(new JRC_Event_IO_CHANNEL_RXDATA_AVAIL_IND());
    }

    private void notifyDatamodeChanged(boolean _inDataMode, boolean _isDirectDataMode) {
        this.JRC_PostEvent(new JRC_Event_DATA_MODE_CHANGED_IND(_inDataMode, _isDirectDataMode));
    }

    private void notifyDtrStateChanged(boolean _dtr) {
        this.JRC_PostEvent(new JRC_Event_DTR_STATE_CHANGED_IND(_dtr));
    }

    private void notifyEscapeDetected() {
        this.JRC_PostEvent(new JRC_Event_ESCAPE_SEQUENCE_DETECTED_IND());
    }

    void notifyUserBreak() {
        this.JRC_PostEvent(new JRC_Event_AT_CMD_USER_BREAK_REQ());
    }

    /**
     * The response text goes into the buffer of the current patch, the head of m_cmdPatches,
     * before the availability event is posted.
     */
    private void notifyPatchedResponseAvail(byte[] _data) {
        try {
            String response = new String(_data, "US-ASCII");
            JRC_PatchedCommand currentPatch = this.getCurrentPatch();
            if (currentPatch != null) {
                currentPatch.getResponseBuffer().add(response);
                this.JRC_PostEvent(new JRC_Event_PATCH_RESPONSE_AVAIL_IND());
            } else {
                new JRC_Exception("no patch available for patched response");
            }
        } catch (UnsupportedEncodingException e) {
            new JRC_Exception("US-ASCII is not supported");
        }

    }

    private void notifyPatchedCommandComplete(byte[] _resultCode, boolean _hasError) {
        String resultCode = null;
        if (_resultCode != null) {
            try {
                resultCode = new String(_resultCode, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new JRC_Exception("character set US-ASCII is not supported");
            }
        }

        this.JRC_PostEvent(new JRC_Event_AT_CMD_DONE_IND(!_hasError, new JRC_NativeFinalResultCode(resultCode), false));
    }

    /**
     * Needs a current patch, whose accumulated response buffer travels with the result code;
     * without one it throws.
     */
    private void notifyPatchedCommandLineComplete(byte[] _resultCode, boolean _hasError) {
        String resultCode = null;
        if (_resultCode != null) {
            try {
                resultCode = new String(_resultCode, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new JRC_Exception("character set US-ASCII is not supported");
            }
        }

        JRC_PatchedCommand currentPatch = this.getCurrentPatch();
        if (currentPatch != null) {
            this.JRC_PostEvent(new JRC_Event_PATCH_RESULT_CODE_AVAIL_IND(!_hasError, new JRC_NativeFinalResultCode(resultCode), currentPatch.getResponseBuffer()));
        } else {
            throw new JRC_Exception("no patch for patched cmdline");
        }
    }

    /**
     * Builds a mutable copy so names can be removed as contexts report in.
     */
    static Vector getContextsNotInitialized() {
        Vector contexts = new Vector();

        for(int i = 0; i < m_contexts_to_initialize.length; ++i) {
            contexts.addElement(m_contexts_to_initialize[i]);
        }

        return contexts;
    }

    /**
     * The generic context reports as "null"; the first pending name that matches
     * case-insensitively is removed, and a name not in the list changes nothing. After all ten
     * names have reported the list is empty and notifyStarted runs once; a repeated report
     * afterwards finds nothing to remove and the flag stops a second announcement.
     */
    static void notifyInitialized(JRC_Context context) {
        synchronized(m_contexts_not_initialized) {
            JRC_Log logger = JRC_Log.getLogger("core.context");
            String deviceName;
            if (JRC_GenericContext.getInstance() == context) {
                deviceName = "null";
            } else {
                deviceName = context.getIoDevice().getDeviceName();
            }

            for(int i = 0; i < m_contexts_not_initialized.size(); ++i) {
                String pendingName = (String)m_contexts_not_initialized.elementAt(i);
                if (pendingName.equalsIgnoreCase(deviceName)) {
                    logger.debug("context " + context.getName() + " is now initialized");
                    m_contexts_not_initialized.removeElementAt(i);
                    break;
                }
            }

            // Startup is reported once, when the pending list has become empty.
            if (!bNotifyInitalized && m_contexts_not_initialized.isEmpty()) {
                logger.debug("all contexts have been initialized");
                m_contexts_not_initialized.trimToSize();
                JRC.getInstance().notifyStarted();
                bNotifyInitalized = true;
            }

        }
    }

    JRC_State getInitState() {
        return this.m_initState;
    }

    /**
     * Accepts a value only while no init state exists; init sets the field directly, so any call
     * after init throws IllegalStateException.
     */
    void setInitState(JRC_State _target) {
        if (_target == null) {
            throw new NullPointerException();
        } else if (this.m_initState == null) {
            this.m_initState = _target;
        } else {
            throw new IllegalStateException("Second call to \"JRC_SetInitState()\"");
        }
    }

    public JRC_State JRC_GetIdleState() {
        return this.m_idleState;
    }

    public JRC_State getExitState() {
        return this.m_terminateState;
    }

    JRC_State getWaitForInitHandlerEndState() {
        return this.m_waitForInitHandlerEndState;
    }

    JRC_State getWaitForExitHandlerEndState() {
        return this.m_waitForExitHandlerEndState;
    }

    /**
     * Same one-shot rule as setInitState; a value set before init makes init throw.
     */
    void setIdleState(JRC_State _target) {
        if (_target == null) {
            throw new NullPointerException();
        } else if (this.m_idleState == null) {
            this.m_idleState = _target;
        } else {
            throw new IllegalStateException("Second call to \"JRC_SetIdleState()\"");
        }
    }

    public JRC_State JRC_GetState() {
        return this.m_curState;
    }

    JRC_State getWaitForCmdLineStartState() {
        return this.m_waitForCmdLineStartState;
    }

    JRC_State getWaitForCmdLineFoundState() {
        return this.m_waitForCmdLineFoundState;
    }

    JRC_State getWaitForCmdLineDoneState() {
        return this.m_waitForCmdLineDoneState;
    }

    JRC_State getWaitForCmdRunState() {
        return this.m_waitForCmdRunState;
    }

    JRC_State getWaitForCmdEndState() {
        return this.m_waitForCmdEndState;
    }

    JRC_State getWaitForCmdDoneState() {
        return this.m_waitForCmdDoneState;
    }

    JRC_State getWaitForUrcFlushedIdle() {
        return this.m_waitForUrcFlushedIdleState;
    }

    JRC_State getWaitForUrcFlushedNonIdle() {
        return this.m_waitForUrcFlushedNonIdleState;
    }

    public JRC_State JRC_GetAtCmdRunState() {
        return this.m_atCmdRunState;
    }

    /**
     * URC progress is tracked by the idle URC-flush wait state.
     */
    public JRC_State JRC_GetUrcInProgressState() {
        return this.m_waitForUrcFlushedIdleState;
    }

    /**
     * Only records the request after checking that the Hsm has a current state;
     * HsmHandleEventTable applies it once the handler returns processed, and a second request
     * before that trips the dev assert.
     */
    public void JRC_SetState(JRC_State _newState) {
        String curStateName = "null";
        if (_newState == null) {
            throw new NullPointerException("invalid newState");
        } else {
            if (this.m_curState != null) {
                curStateName = this.m_curState.toString();
            }

            this.m_logHsm.info(">   JRC_SetState(" + this.getName() + "): " + curStateName + " -> " + _newState.toString());
            if (this.m_hsm == null) {
                throw new NullPointerException("missing m_hsm");
            } else if (this.m_hsm.getCurrentState() == null) {
                throw new NullPointerException("null current state");
            } else {
                (new JRC_DevAssert()).assertNull("new state already set", this.m_newState);
                this.m_newState = _newState;
            }
        }
    }

    /**
     * The request is cleared before the transition so the next JRC_SetState does not trip the
     * pending-request assert. After the move, deferred and posted events go to the working queue;
     * when the new state is idle, held URC events are reposted and so are handled after those
     * already in the working queue.
     */
    private void setNextState() {
        JRC_State newState = this.m_newState;
        this.m_newState = null;
        this.m_hsm.getCurrentState().transition(this.m_hsm, newState);
        this.m_curState = newState;
        this.flushPendingQueue();
        if (this.JRC_GetState() == this.JRC_GetIdleState()) {
            this.flushDefaultUrcPendingQueue();
            this.flushSmsUrcPendingQueue();
        }

    }

    void setEnable(boolean _bEnable) {
        JRC_Factory.getInstance().setContextEnable(this, _bEnable);
    }

    /**
     * Synchronized so device callbacks and the context thread can post concurrently; null and the
     * NO_EVENT marker are rejected.
     */
    public synchronized void JRC_PostEvent(JRC_Event _rxEvent) {
        JRC_Assert jrcAssert = new JRC_Assert();
        jrcAssert.assertNotNull(_rxEvent);
        jrcAssert.assertTrue(_rxEvent != JRC_Event_NO_EVENT.getInstance());
        this.m_logHsm.info(">   JRC_PostEvent(" + this.getName() + ") " + _rxEvent.toString() + "(" + _rxEvent.getEventId() + ")");
        this.m_postedEventQueue.pushEvent(_rxEvent);
    }

    void pushSignalOnPendingQueue(JRC_Event _rxEvent) {
        if (_rxEvent == null) {
            throw new NullPointerException("invalid rxEvent");
        } else {
            this.m_logHsm.warning("\n>   pushSignalOnPendingQueue(" + this.getName() + ") " + _rxEvent.toString() + "(" + _rxEvent.getEventId() + ")");
            this.m_pendingEventQueue.pushEvent(_rxEvent);
        }
    }

    /**
     * Moves every deferred event, then every posted event, into the working queue, under the same
     * lock as JRC_PostEvent.
     */
    synchronized void flushPendingQueue() {
        this.m_logHsm.info("\n>   flushPendingQueue() > pending=" + this.m_pendingEventQueue.size() + " posted=" + this.m_postedEventQueue.size());

        JRC_Event event;
        while((event = this.m_pendingEventQueue.popEvent(true)) != null) {
            this.m_logHsm.info("\n>   flushPendingQueue() > " + event.toString() + "(" + event.getEventId() + ")");
            this.m_workingEventQueue.pushEvent(event, true);
        }

        while((event = this.m_postedEventQueue.popEvent(false)) != null) {
            this.m_logHsm.info("\n>   flushPendingQueue() > " + event.toString() + "(" + event.getEventId() + ")");
            this.m_workingEventQueue.pushEvent(event, false);
        }

    }

    JRC_EventQueue getDefaultUrcPendingQueue() {
        if (this.m_defaultUrcPendingQueue == null) {
            throw new NullPointerException("invalid m_defaultUrcPendingQueue");
        } else {
            return this.m_defaultUrcPendingQueue;
        }
    }

    JRC_EventQueue getSmsUrcPendingQueue() {
        if (this.m_smsUrcPendingQueue == null) {
            throw new NullPointerException("invalid m_smsUrcPendingQueue");
        } else {
            return this.m_smsUrcPendingQueue;
        }
    }

    /**
     * The deferral helpers report XRET_PROCESSED so HsmHandleEventTable stops searching and
     * applies any pending state change; the event is replayed after the next transition.
     */
    JRC_EventHandler.Result nonIdle_HandleDeferredSignalPendFirst(JRC_Event _rxEvent) {
        this.m_pendingEventQueue.pushEvent(_rxEvent, JRC_EventQueue.PEND_FIRST);
        return JRC_EventHandler.Result.XRET_PROCESSED;
    }

    JRC_EventHandler.Result nonIdle_HandleDeferredSignalPendLast(JRC_Event _rxEvent) {
        this.m_pendingEventQueue.pushEvent(_rxEvent, JRC_EventQueue.PEND_LAST);
        return JRC_EventHandler.Result.XRET_PROCESSED;
    }

    JRC_EventHandler.Result nonIdle_HandleDeferredSignal(JRC_Event _rxEvent) {
        this.m_pendingEventQueue.pushEvent(_rxEvent);
        return JRC_EventHandler.Result.XRET_PROCESSED;
    }

    /**
     * Unlike the other deferrals, the event waits until the context next reaches idle.
     */
    JRC_EventHandler.Result nonIdle_HandleDeferredSignalUntilIdleState(JRC_Event _rxEvent) {
        this.m_defaultUrcPendingQueue.pushEvent(_rxEvent);
        return JRC_EventHandler.Result.XRET_PROCESSED;
    }

    /**
     * On the generic context the event is reported as not processed so the table search goes on.
     * nonIdlePendUrc and nonIdlePendUrcWithInBand queue the event in the given queue;
     * alwaysPendUrc, alwaysDiscardUrc and nonIdleDiscardUrc return processed without queuing it;
     * any other mode throws.
     */
    JRC_EventHandler.Result nonIdle_HandleUrcSignal(JRC_Context _ctxt, JRC_Event _rxEvent, JRC_EventQueue _queueToUse, JRC_ParameterEventMode _eventMode) {
        if (_ctxt == JRC_GenericContext.getInstance()) {
            return JRC_EventHandler.Result.XRET_NOT_PROCESSED;
        } else {
            if (_eventMode != JRC_ParameterEventMode.alwaysPendUrc && _eventMode != JRC_ParameterEventMode.alwaysDiscardUrc && _eventMode != JRC_ParameterEventMode.nonIdleDiscardUrc) {
                if (_eventMode == JRC_ParameterEventMode.nonIdlePendUrc) {
                    _queueToUse.pushEvent(_rxEvent);
                } else {
                    if (_eventMode != JRC_ParameterEventMode.nonIdlePendUrcWithInBand) {
                        throw new JRC_UnexpectedFlowException();
                    }

                    _queueToUse.pushEvent(_rxEvent);
                }
            }

            return JRC_EventHandler.Result.XRET_PROCESSED;
        }
    }

    /**
     * Reposted events go to the posted queue and so are seen after the current working queue has
     * drained.
     */
    void flushDefaultUrcPendingQueue() {
        JRC_Event event;
        while((event = this.m_defaultUrcPendingQueue.popEvent()) != null) {
            this.m_logHsm.info("\n>   flushDefaultUrcPendingQueue() > " + event.toString() + "(" + event.getEventId() + ")");
            this.JRC_PostEvent(event);
        }

    }

    void flushSmsUrcPendingQueue() {
        JRC_Event event;
        while((event = this.m_smsUrcPendingQueue.popEvent()) != null) {
            this.m_logHsm.info("\n>   flushSmsUrcPendingQueue() > " + event.toString() + "(" + event.getEventId() + ")");
            this.JRC_PostEvent(event);
        }

    }

    void setIoDevice(JRC_IoDevice _ioDevice) {
        this.m_ioDevice = _ioDevice;
    }

    JRC_IoDevice getIoDevice() {
        return this.m_ioDevice;
    }

    /**
     * Null when no device is attached.
     */
    public String getIoDeviceName() {
        return this.m_ioDevice == null ? null : this.m_ioDevice.getDeviceName();
    }

    public JRC_LogicalDevice getLogicalDevice() {
        return this.m_logicalDevice;
    }

    public int getUniqueIndex() {
        return this.m_uniqueIndex;
    }

    /**
     * Needs an active AT command, whose own output parameter list is written.
     */
    public void JRC_PutOutputParameterList() {
        (new JRC_Assert()).assertTrue(this.getCurrentAtCmd() != null);
        this.JRC_PutOutputParameterList(this.getCurrentAtCmd().getOutputParameterList());
    }

    public void JRC_PutOutputParameterList(JRC_Parameter _param) {
        this.JRC_PutOutputParameterList(new JRC_Parameter[]{_param});
    }

    public void JRC_PutOutputParameterList(JRC_Parameter[] _params) {
        (new JRC_Assert()).assertTrue(this.m_responseBuffer != null);
        this.m_responseBuffer.putOutputParameterList(this, _params);
    }

    /**
     * Valid only while the current operation is Test.
     */
    public void JRC_PutTestCommandOutputParameterList(JRC_Parameter[] _params) {
        (new JRC_Assert()).assertEquals(this.m_curOper, JRC_AtCmd_OperationType.Test);
        (new JRC_Assert()).assertTrue(this.m_responseBuffer != null);
        this.m_responseBuffer.putTestCommandOutputParameterList(this, _params);
    }

    /**
     * Builds the test response from the range lists of the visible input parameters: each
     * parameter with a range list adds one parenthesised group, groups are comma-separated, and
     * parameters without a range list add nothing. For example a numeric range 0 to 5 and a string
     * range "a","b" give (0-5),("a","b").
     */
    public void JRC_GenericTest() {
        JRC_Parameter[] inputParams = this.getCurrentAtCmd().getInputParameterList();
        JRC_ParameterString output = new JRC_AtCmd_String_p();
        StringBuffer buffer = new StringBuffer(1050);
        boolean needComma = false;

        for(int paramIdx = 0; paramIdx < inputParams.length; ++paramIdx) {
            if (!inputParams[paramIdx].isHidden()) {
                try {
                    // A parameter that is not a string makes this cast fail, which routes it to
                    // the numeric branch below.
                    JRC_ParameterString stringParam = (JRC_ParameterString)inputParams[paramIdx];
                    if (stringParam != null) {
                        JRC_RangeListString stringRangeList = stringParam.getRangeList();
                        if (stringRangeList != null) {
                            if (needComma) {
                                buffer.append(',');
                            }

                            buffer.append("(");
                            String[] rangeData = stringRangeList.getRangeData();
                            if (rangeData != null) {
                                boolean needValueComma = false;

                                for(int rangeIdx = 0; rangeIdx < rangeData.length; ++rangeIdx) {
                                    if (needValueComma) {
                                        buffer.append(',');
                                    }

                                    if (rangeData[rangeIdx] != null) {
                                        buffer.append('"');
                                        buffer.append(rangeData[rangeIdx]);
                                        buffer.append('"');
                                        needValueComma = true;
                                    }
                                }
                            }

                            buffer.append(')');
                            needComma = true;
                        }
                    }
                } catch (ClassCastException e) {
                    // not a string parameter, treat it as numeric
                    JRC_ParameterNumeric numericParam = (JRC_ParameterNumeric)inputParams[paramIdx];
                    JRC_RangeListNumeric numericRangeList = numericParam.getRangeList();
                    if (numericParam != null) {
                        numericRangeList = numericParam.getRangeList();
                    }

                    if (numericRangeList != null) {
                        if (needComma) {
                            buffer.append(',');
                        }

                        buffer.append("(");
                        JRC_RangeNumeric[] ranges = numericRangeList.getRangeData();
                        if (ranges != null) {
                            boolean needValueComma = false;

                            for(int rangeIdx = 0; rangeIdx < ranges.length; ++rangeIdx) {
                                int minValue = ranges[rangeIdx].getMinValue();
                                int maxValue = ranges[rangeIdx].getMaxValue();
                                if (needValueComma) {
                                    buffer.append(',');
                                }

                                // Integer.MIN_VALUE marks an absent bound: no minimum skips the
                                // entry, and no maximum prints just the minimum, so min 3 with no
                                // max gives 3.
                                if (minValue != Integer.MIN_VALUE) {
                                    buffer.append(minValue);
                                    if (maxValue != Integer.MIN_VALUE) {
                                        // Adjacent bounds are listed rather than shown as a span:
                                        // 4 and 5 give 4,5, while 0 and 5 give 0-5.
                                        int diff = maxValue - minValue;
                                        if (diff != 1 && diff != -1) {
                                            buffer.append('-');
                                        } else {
                                            buffer.append(',');
                                        }

                                        buffer.append(maxValue);
                                    }

                                    needValueComma = true;
                                }
                            }
                        }

                        buffer.append(')');
                        needComma = true;
                    }
                }
            }
        }

        // The list is emitted bare, without surrounding quotes or escaped inner quotes, so the
        // parentheses and quotes built above appear as written.
        output.setCurValue(this, buffer.toString());
        output.isOutputQuoted(false);
        output.areQuotesEscaped(false);
        this.JRC_PutOutputParameterList(output);
    }

    /**
     * The public form never waits for the write to complete.
     */
    public boolean JRC_TxBuf_TransmitData_Secure(JRC_State _state, JRC_Event _event) {
        return this.JRC_TxBuf_TransmitData_Secure(_state, _event, false);
    }

    /**
     * Returns true when the whole response is handled now, and the continuation state and event
     * have already been applied; false means the context has moved to an XON-wait state and the
     * rest is sent later. With a patched response buffer attached the text is captured there and
     * nothing is written to the device.
     */
    boolean JRC_TxBuf_TransmitData_Secure(JRC_State _state, JRC_Event _event, boolean _waitForComplete) {
        (new JRC_Assert()).assertTrue(_state != null);
        (new JRC_Assert()).assertTrue(_event != null);
        this.m_responseBuffer.terminateLine(this);
        this.m_curContinueState = _state;
        this.m_curContinueEvent = _event;
        if (this.m_patched_response_buffer != null) {
            String response = this.m_responseBuffer.getRspStrBuf().toString();
            this.m_patched_response_buffer.add(response);
            this.jrc_TxBuf_TransmitData_Secure_Internal_Continue();
            return true;
        } else {
            this.m_transmitted_data = 0;
            return this.jrc_TxBuf_TransmitData_Secure_Internal(_waitForComplete);
        }
    }

    /**
     * Both a continuation state and event must have been stored; each is used once and cleared.
     * NO_EVENT means a state change with no follow-up event.
     */
    void jrc_TxBuf_TransmitData_Secure_Internal_Continue() {
        this.m_responseBuffer.resetLine();
        if (this.m_curContinueState != null) {
            this.JRC_SetState(this.m_curContinueState);
            if (this.m_curContinueState instanceof JRC_State_Idle) {
                ;
            }

            this.m_curContinueState = null;
        } else {
            (new JRC_DevAssert()).fail();
        }

        if (this.m_curContinueEvent != null) {
            if (this.m_curContinueEvent != JRC_Event_NO_EVENT.getInstance()) {
                this.JRC_PostEvent(this.m_curContinueEvent);
            }

            this.m_curContinueEvent = null;
        } else {
            (new JRC_DevAssert()).fail();
        }

    }

    /**
     * On a partial write the XON-wait state takes over; the remaining bytes resume from
     * m_transmitted_data.
     */
    private boolean jrc_TxBuf_TransmitData_Secure_Internal(boolean _waitForComplete) {
        boolean transmitted = this.rcTxBuf_TransmitData(this.m_responseBuffer, _waitForComplete);
        if (transmitted) {
            this.jrc_TxBuf_TransmitData_Secure_Internal_Continue();
        } else {
            JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND xonState = new JRC_State_WaitFor_E_JRC_IO_CHANNEL_XON_IND(this, this.JRC_GetIdleState(), _waitForComplete);
            this.JRC_SetState(xonState);
        }

        return transmitted;
    }

    /**
     * Retries the write from the saved offset without running the continuation, leaving that to
     * the caller.
     */
    boolean jrc_TxBuf_TransmitData_Secure_Internal_Waiting(boolean _waitForComplete) {
        return this.rcTxBuf_TransmitData(this.m_responseBuffer, _waitForComplete);
    }

    /**
     * The whole buffer is re-encoded on each call and written from the saved offset. Example: for
     * 10 bytes a first write of 6 leaves the offset at 6 and returns false; a later call writes
     * the last 4 and returns true. An empty buffer returns true without writing.
     */
    boolean rcTxBuf_TransmitData(JRC_ResponseBuffer _buf, boolean _waitForComplete) {
        try {
            String contents = _buf.getRspStrBuf().toString();
            this.m_logbuf.debug("transmitted contents:" + contents + ", waitforComplete=" + _waitForComplete);
            byte[] bytes = contents.getBytes("US-ASCII");
            if (bytes.length == 0) {
                return true;
            } else {
                int written = 0;
                if (this.m_transmitted_data < bytes.length) {
                    written = this.getIoDevice().write(bytes, this.m_transmitted_data, bytes.length - this.m_transmitted_data, _waitForComplete);
                    this.m_transmitted_data += written;
                } else {
                    (new JRC_Assert()).fail();
                }

                this.m_logbuf.debug("rcTxBuf_TransmitData() - transmitted " + this.m_transmitted_data + "/" + bytes.length + " bytes");
                return this.m_transmitted_data == bytes.length;
            }
        } catch (UnsupportedEncodingException e) {
            throw new JRC_Exception("character encoding US-ASCII not supported");
        }
    }

    final void dispatchJrcEvent(JRC_Event _rxEvent) {
        if (_rxEvent == null) {
            throw new NullPointerException("invalid rxEvent");
        } else {
            this.m_logHsm.debug(">   dispatchJrcEvent(" + this.getName() + ") " + _rxEvent.toString() + "(" + _rxEvent.getEventId() + ")");
            this.m_hsm.dispatchEvent(_rxEvent);
        }
    }

    /**
     * Entries are scanned in order and each one whose id matches is tried. A processed result
     * applies any pending state change and returns null to mark the event consumed; a
     * not-processed result lets the scan continue to later entries with the same id. If no entry
     * processes it, the event is returned so the caller can handle it further. A null result
     * counts as processed after the dev assert.
     */
    final JRC_Event HsmHandleEventTable(JRC_StateTransition[] _transitionTable, JRC_Event _rxEvent) {
        if (_transitionTable == null) {
            throw new NullPointerException();
        } else if (_rxEvent == null) {
            throw new NullPointerException();
        } else {
            for(int i = 0; i < _transitionTable.length; ++i) {
                if (_transitionTable[i].m_EventId.getId() == _rxEvent.getEventId()) {
                    if (_transitionTable[i].m_EventHandler == null) {
                        (new JRC_DevAssert()).fail();
                    } else {
                        try {
                            JRC_EventHandler.Result result = _transitionTable[i].m_EventHandler.handleJrcEvent(this, _rxEvent);
                            if (result == null) {
                                (new JRC_DevAssert()).fail();
                                result = JRC_EventHandler.Result.XRET_PROCESSED;
                            }

                            if (result.m_result == JRC_EventHandler.Result.XRET_PROCESSED.m_result) {
                                if (this.m_newState != null) {
                                    this.setNextState();
                                }

                                return null;
                            }
                        } catch (JRC_UnexpectedEventException e) {
                            throw e;
                        } catch (NullPointerException e) {
                            throw e;
                        }
                    }
                }
            }

            return _rxEvent;
        }
    }

    /**
     * Picks the wait-for-data-mode-left state that resumes a command when one is active, or URC
     * flushing otherwise.
     */
    public JRC_State JRC_GetDataModeState() {
        return this.getCurrentAtCmd() != null ? this.m_waitForCmdDataModeLeftState : this.m_waitForUrcDataModeLeftState;
    }

    /**
     * Reads and writes go straight to the device and are refused outside data mode.
     */
    public int read(byte[] _data, int _offset, int _len) throws IllegalArgumentException, IOException, IllegalStateException {
        if (this.m_dataMode == null) {
            throw new IllegalStateException("read is allowed only in data mode");
        } else {
            return this.getIoDevice().read(_data, _offset, _len);
        }
    }

    public int write(byte[] _data, int _offset, int _len) throws IllegalArgumentException, IOException, IllegalStateException {
        return this.write(_data, _offset, _len, false);
    }

    public int write(byte[] _data, int _offset, int _len, boolean _waitForComplete) throws IllegalArgumentException, IOException, IllegalStateException {
        if (this.m_dataMode == null) {
            throw new IllegalStateException("write is allowed only in data mode");
        } else {
            return this.getIoDevice().write(_data, _offset, _len, _waitForComplete);
        }
    }

    /**
     * Entering data mode requires not being in it and leaving requires being in it, so two enters
     * or two leaves in a row throw.
     */
    void setDataMode(JRC_DataMode _mode) throws IllegalStateException {
        if (this.m_dataMode != null && _mode != null) {
            throw new IllegalStateException("context already in data mode");
        } else if (this.m_dataMode == null && _mode == null) {
            throw new IllegalStateException("context not in data mode");
        } else {
            this.m_dataMode = _mode;
        }
    }

    JRC_DataMode getDataMode() {
        return this.m_dataMode;
    }

    int getDataCarrierCount() {
        return this.m_dataCarrierCount;
    }

    void incDataCarrierCount() {
        ++this.m_dataCarrierCount;
    }

    /**
     * No lower bound is kept, so unmatched decrements make the count negative.
     */
    void decDataCarrierCount() {
        --this.m_dataCarrierCount;
    }

    private static int getMaxPatches() {
        return 10;
    }

    /**
     * Patches form a FIFO of at most MAX_CMD_PATCHES; with 10 attached, the next attach throws.
     */
    void attachPatch(JRC_PatchedCommand _patch) throws JRC_PatchedCommandException {
        if (this.m_cmdPatches.size() < MAX_CMD_PATCHES) {
            this.m_logCtx.debug("attach patch #" + this.m_cmdPatches.size());
            this.m_cmdPatches.addElement(_patch);
        } else {
            throw new JRC_PatchedCommandException("too many patches");
        }
    }

    /**
     * Removes the head, which getCurrentPatch returns; nothing happens when the list is empty.
     */
    void detachCurrentPatch() {
        if (this.m_cmdPatches.size() > 0) {
            this.m_logCtx.debug("detach patch");
            this.m_cmdPatches.removeElementAt(0);
        }

    }

    JRC_PatchedCommand getCurrentPatch() {
        if (this.m_cmdPatches.size() > 0) {
            return (JRC_PatchedCommand)this.m_cmdPatches.elementAt(0);
        } else {
            return null;
        }
    }

    /**
     * Only one patched response buffer may be attached at a time.
     */
    public void JRC_AttachPatchedResponseBuffer(JRC_PatchedResponseBuffer _buffer) throws JRC_PatchedCommandException {
        if (this.m_patched_response_buffer != null) {
            throw new JRC_PatchedCommandException("patched response buffer already set");
        } else {
            this.m_patched_response_buffer = _buffer;
        }
    }

    /**
     * Only the buffer that was attached can be detached; the response buffer is reset so captured
     * text is not sent afterwards.
     */
    public void JRC_DetachPatchedResponseBuffer(JRC_PatchedResponseBuffer _buffer) throws JRC_PatchedCommandException {
        if (this.m_patched_response_buffer != _buffer) {
            throw new JRC_PatchedCommandException("invalid patched response buffer given");
        } else {
            this.m_patched_response_buffer = null;
            this.m_responseBuffer.reset();
        }
    }

    /**
     * Acts only when the feature is enabled and this context's device name is "/tyCo/0". It then
     * finds the context for ldev_ASC_0, reads the stored URC ringline setting for that device's
     * context id, and when the setting equals 3 and the GPIO reports the wakeup line available,
     * turns wakeup off on that device.
     */
    void initHWakeup() {
        if (!JRC_NativeFeatures.isHWakeupEnabled()) {
            return;
        }

        if("/tyCo/0".equals(this.getIoDeviceName())) {
            JRC_Context context = this.findContext(JRC_LogicalDevice.ldev_ASC_0);
            if (context != null && context.getIoDevice() != null) {
                // The cast throws ClassCastException if that device is not a JRC_IoDevice_UTA.
                int contextId = ((JRC_IoDevice_UTA) context.getIoDevice()).getContextId();
                ScfgNvMgr nvMgr = new ScfgNvMgr();
                int urcRingline = nvMgr.getUrcRingline(contextId);
                if(urcRingline == 3) {
                    cwm_gpio_internal gpio = new cwm_gpio_internal();
                    if(gpio.cwm_gpio_is_hwakeup_available()) {
                        context.getIoDevice().setHwakeup(false);
                    }
                }
            }
        }
    }

    void setTerminationRequest(boolean _terminateRequested) {
        this.m_terminate_requested = _terminateRequested;
    }

    boolean isTerminating() {
        return this.m_terminate_requested;
    }

    /**
     * Any other event id throws, and the generic context hands the request to the unexpected-event
     * handler. Otherwise the context is disabled through the factory, the exit-handler wait state
     * is requested, and a terminate indication carrying the exit handler list is posted for that
     * state to process.
     */
    JRC_EventHandler.Result handleTerminateReqEvent(JRC_Event _rxEvent) {
        this.m_logCtx.debug(">>  On_E_JRC_CONTEXT_TERMINATE_REQ() " + this.getIoDeviceName());
        if (_rxEvent.getEventId() != JRC_EventId.E_JRC_CONTEXT_TERMINATE_REQ.getId()) {
            throw new JRC_UnexpectedEventException(_rxEvent);
        } else if (this == JRC_GenericContext.getInstance()) {
            return JRC_GenericEventHandler.JRC_Event_UnexpectedEvent.handleJrcEvent(this, _rxEvent);
        } else {
            this.setEnable(false);
            Vector exitHandler = JRC_CommandTable.getExitHandler();
            JRC_Event_CONTEXT_TERMINATE_IND terminateInd = new JRC_Event_CONTEXT_TERMINATE_IND(exitHandler, 0);
            this.JRC_SetState(this.getWaitForExitHandlerEndState());
            this.JRC_PostEvent(terminateInd);
            return JRC_EventHandler.Result.XRET_PROCESSED;
        }
    }

    /**
     * Ready only when the current SIM PIN setting is exactly OK.
     */
    public boolean isSimPinReady() {
        return this.getSimPinStatus() == JRC_ResultCode.OK;
    }

    public JRC_FinalResultCode getSimPinStatus() {
        JRC_ParameterSimPinMode simPinMode = new JRC_ParameterSimPinMode();
        return simPinMode.getCurrentSetting(this);
    }
}
