package com.galsatia.jrc;

/**
 * Base class for basic AT commands. An AT command derived from this class can
 * only handle the write operation.
 * <p>
 * Use of the <i>init</i> method will result in a failed assertion.
 */
public abstract class JRC_AtCmd_Basic extends JRC_AtCmd {

    /**
     * Fixes the basic flag to true for every subclass.
     */
    public JRC_AtCmd_Basic(String name) {
        super(name, true);
    }

    /**
     * Cannot be used and will result in a failed assertion.
     * 
     * @see #basicInit(int, JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_Parameter, JRC_Parameter[])
     */
    public final void init() {
        // Default JRC_Assert is release-mode-only, so this always throws JRC_AssertionFailedError.
        new JRC_Assert().fail();
    }

    /**
     * Initializes the AT command with its execution conditions, state
     * transitions and parameters.
     * 
     * @param execCondition defines the conditions which have to be fulfilled to
     *            execute this command. This is a bit set of conditions.
     * @param inputParameter the single input parameter
     * @param outputParameterList
     * @see JRC_AtCmd_ExecCondition
     */
    protected void basicInit(final int execCondition, final JRC_StateTransition[] initStt,
                             final JRC_StateTransition[] idleStt,
                             final JRC_StateTransition[] nonIdleStt,
                             final JRC_Parameter inputParameter,
                             final JRC_Parameter[] outputParameterList) {
        // Wraps the single input parameter in a one-element array and passes no exit STTs. A null
        // inputParameter ends up as a null element, not an empty list.
        super.init(execCondition, initStt, idleStt, nonIdleStt,
                new JRC_Parameter[] { inputParameter }, outputParameterList);
    }

    /**
     * Basic AT commands do not support this type of operations!
     */
    public final void onTestOperation(JRC_Context ctx) {
        // Basic commands only support write; test, read and exec go to a developer-assertion
        // failure.
        new JRC_DevAssert().fail();
    }

    /**
     * Basic AT commands do not support this type of operations!
     */
    public final void onReadOperation(JRC_Context ctx) {
        new JRC_DevAssert().fail();
    }

    /**
     * <i>Must be overwritten by the command implementation of a basic AT
     * command</i>. Handles the write operation of this AT command.
     * 
     * @param ctx the context of the operation
     */
    public abstract void onWriteOperation(JRC_Context ctx);

    /**
     * Basic AT commands do not support this type of operations!
     */
    public final void onExecOperation(JRC_Context ctx) {
        new JRC_DevAssert().fail();
    }

}
