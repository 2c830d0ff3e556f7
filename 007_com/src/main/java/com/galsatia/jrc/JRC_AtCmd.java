package com.galsatia.jrc;

/**
 * Base class for all AT commands.
 * A new AT command can be implemented by adding a subclass of
 * {@link JRC_AtCmd_Basic}, {@link JRC_AtCmd_Extended} or
 * {@link JRC_AtCmd_CustomExtended}.
 * <p>
 * Definition of mandatory methods for mandatory AT command operations:
 * <ul>
 * <li>{@link #onTestOperation(JRC_Context)}</li>
 * <li>{@link #onExecOperation(JRC_Context)}</li>
 * <li>{@link #onReadOperation(JRC_Context)}</li>
 * <li>{@link #onWriteOperation(JRC_Context)}</li>
 * </ul>
 */
abstract class JRC_AtCmd extends JRC_Activity {

    // AT command name, e.g. "+CW"
    private final String m_atcName;

    // type field: basic or extended AT command
    private final boolean m_isBasicCmd;

    // bit set of JRC_AtCmd_ExecCondition values
    private int m_execConditions;

    private JRC_StateTransition[] m_initStt;

    private JRC_StateTransition[] m_exitStt;

    // STT objects for this entity
    private JRC_StateTransition[] m_idleStt;

    private JRC_StateTransition[] m_nonIdleStt;

    // this would be the list of the input parameters
    private JRC_Parameter[] m_inputParameterList;

    // this would be the list of the output parameters
    private JRC_Parameter[] m_outputParameterList;

    // the log for this subclass
    private JRC_Log m_atcLog = null;

    /**
     * Constructs an AT command.
     * 
     * @param atcName the AT command name
     * @param isBasicCmd true if the AT command is a basic one
     */
    JRC_AtCmd(final String atcName, final boolean isBasicCmd) {
        m_atcName = atcName;
        m_isBasicCmd = isBasicCmd;
        // Each command gets its own logger, named "atc." plus the command name, e.g. "atc.+CW".
        m_atcLog = JRC_Log.getLogger("atc." + atcName);
    }

    /**
     * Passes null for the exit STTs. The parameter names look like fields but are locals that
     * shadow them; the fields are set only in the seven-argument overload.
     */
    protected void init(final int m_execConditions, final JRC_StateTransition[] m_initStt, final JRC_StateTransition[] m_idleStt, final JRC_StateTransition[] m_nonIdleStt,
            final JRC_Parameter[] inputParameterList, final JRC_Parameter[] m_outputParameterList) {
        init(m_execConditions, m_initStt, null, m_idleStt, m_nonIdleStt, inputParameterList, m_outputParameterList);
    }

    /**
     * Stores the arrays by reference with no copy or null check; any of them may be null.
     */
    protected void init(final int execConditions, final JRC_StateTransition[] initStt, final JRC_StateTransition[] exitStt, final JRC_StateTransition[] idleStt, final JRC_StateTransition[] nonIdleStt,
            final JRC_Parameter[] inputParameterList, final JRC_Parameter[] outputParameterList) {
        m_execConditions = execConditions;
        m_initStt = initStt;
        m_exitStt = exitStt;
        m_idleStt = idleStt;
        m_nonIdleStt = nonIdleStt;
        m_inputParameterList = inputParameterList;
        m_outputParameterList = outputParameterList;
    }

    /**
     * Parameters only; all four STT arrays become null.
     */
    protected void init(final int m_execConditions, final JRC_Parameter[] m_inputParameterList, final JRC_Parameter[] m_outputParameterList) {
        init(m_execConditions, null, null, null, null, m_inputParameterList, m_outputParameterList);
    }

    /**
     * Gets the logger for this AT command, named "atc." followed by the command name.
     * 
     * Usage: serCmd.getAtcLog().info( "text to dump" );
     * 
     * @return the log
     */
    public final JRC_Log getAtcLog() {
        return m_atcLog;
    }

    /**
     * Get the name of this command.
     * 
     * @return the name
     */
    public final String getName() {
        return m_atcName;
    }

    int getExecConditions() {
        return m_execConditions;
    }

    JRC_StateTransition[] getInitStt() {
        return m_initStt;
    }

    JRC_StateTransition[] getExitStt() {
        return m_exitStt;
    }

    JRC_StateTransition[] getIdleStt() {
        return m_idleStt;
    }

    JRC_StateTransition[] getNonIdleStt() {
        return m_nonIdleStt;
    }

    JRC_Parameter[] getInputParameterList() {
        return m_inputParameterList;
    }

    JRC_Parameter[] getOutputParameterList() {
        return m_outputParameterList;
    }

    /**
     * Returns true if this AT command should only be executed if PIN has been already entered.
     * 
     * @return true if PIN is required
     */
    public final boolean isPinRequired() {
        // Tests bit 0; bits 3 and 4 are tested the same way below.
        return (m_execConditions & JRC_AtCmd_ExecCondition.VOPT_PIN_REQUIRED.getValue()) != 0;
    }

    /**
     * Returns true if this AT command should be executed in SMS mode.
     * 
     * @return true if SMS mode
     */
    public final boolean isSmsAtCmd() {
        return (m_execConditions & JRC_AtCmd_ExecCondition.VOPT_IS_SMS_CMD.getValue()) != 0;
    }

    /**
     * Returns true if this AT command is executed in non-airplane-mode.
     * 
     * @return true if NOT-airplane-mode
     */
    public final boolean isNotRunningInAirplaneMode() {
        return (m_execConditions & JRC_AtCmd_ExecCondition.VOPT_NO_AIRPLANE_MODE.getValue()) != 0;
    }

    /**
     * Returns whether this command is an Basic AT command.
     * 
     * @return true if this is a basic AT command
     */
    public final boolean isBasicAtCmd() {
        return m_isBasicCmd;
    }

    /**
     * Handles all operations made by the Test-Syntax, e.g.
     * 
     * <pre>
     * AT+CW=?&lt;CR&gt;
     * </pre>
     * 
     * @param ctx
     */
    public abstract void onTestOperation(final JRC_Context ctx);

    /** Does the same as {@link #onTestOperation(JRC_Context)} to the Read-Syntax */
    public abstract void onReadOperation(final JRC_Context ctx);

    /** Does the same as {@link #onTestOperation(JRC_Context)} to the Write-Syntax */
    public abstract void onWriteOperation(final JRC_Context ctx);

    /** Does the same as {@link #onTestOperation(JRC_Context)} to the Exec-Syntax */
    public abstract void onExecOperation(final JRC_Context ctx);
}
