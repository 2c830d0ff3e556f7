package com.galsatia.jrc;

/**
 * Base class for EXTENDED AT command implementations. The operations, the test
 * syntax, read syntax, write syntax and exec syntax are handled by the
 * according methods derived from {@link JRC_AtCmd}
 * <p>
 * If variable parameters have to be updated, a
 * {@linkplain JRC_VariableParameterUpdater} can be registered.
 */
public abstract class JRC_AtCmd_Extended extends JRC_AtCmd {

    /**
     * Reset on every extendedInit call; overloads without an updater set it to null.
     */
    private JRC_VariableParameterUpdater m_varParamUpdater = null;

    public JRC_AtCmd_Extended(String name) {
        super(name, false);
    }

    /**
     * Calls
     * {@link #extendedInit(int, JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_Parameter[], JRC_Parameter[], JRC_VariableParameterUpdater)}
     * with no STT objects.
     */
    protected void extendedInit(final int execCondition, final JRC_Parameter[] paramList,
                                final JRC_Parameter[] outParamList) {
        // Passes null for all STT arrays and for the updater.
        extendedInit(execCondition, null, null, null, null, paramList, outParamList, null);
    }

    /**
     * Calls
     * {@link #extendedInit(int, JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_Parameter[], JRC_Parameter[])}
     * with no exit STT objects.
     */
    protected void extendedInit(final int execCondition,
                                final JRC_StateTransition[] initStt,
                                final JRC_StateTransition[] sttList,
                                final JRC_StateTransition[] sttList2,
                                final JRC_Parameter[] paramList,
                                final JRC_Parameter[] outParamList) {
        // Passes null for the exit STTs; sttList becomes the idle STTs and sttList2 the non-idle
        // STTs in JRC_AtCmd.
        extendedInit(execCondition, initStt, null, sttList, sttList2, paramList, outParamList);
    }

    /**
     * Calls
     * {@link #extendedInit(int, JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_StateTransition[], JRC_Parameter[], JRC_Parameter[], JRC_VariableParameterUpdater)}
     * with no exit STT objects.
     */
    protected void extendedInit(final int execCondition,
                                final JRC_StateTransition[] initStt,
                                final JRC_StateTransition[] sttList,
                                final JRC_StateTransition[] sttList2,
                                final JRC_Parameter[] paramList,
                                final JRC_Parameter[] outParamList,
                                final JRC_VariableParameterUpdater varParamUpdater) {
        extendedInit(execCondition, initStt, null, sttList, sttList2, paramList, outParamList, varParamUpdater);
    }

    /**
     * Initializes the EXTENDED AT command with <code>execCondition</code>.
     */
    protected void extendedInit(final int execCondition,
                                final JRC_StateTransition[] initStt,
                                final JRC_StateTransition[] exitStt,
                                final JRC_StateTransition[] sttList,
                                final JRC_StateTransition[] sttList2,
                                final JRC_Parameter[] paramList,
                                final JRC_Parameter[] outParamList) {
        extendedInit(execCondition, initStt, exitStt, sttList, sttList2, paramList, outParamList, null);
    }

    /**
     * Initializes the AT command with <code>execCondition</code>. Additional definition of a
     * helper object to update variable parameters of this command.
     */
    protected void extendedInit(final int execCondition,
                                final JRC_StateTransition[] initStt,
                                final JRC_StateTransition[] exitStt,
                                final JRC_StateTransition[] sttList,
                                final JRC_StateTransition[] sttList2,
                                final JRC_Parameter[] paramList,
                                final JRC_Parameter[] outParamList,
                                final JRC_VariableParameterUpdater varParamUpdater) {
        // All overloads end here. The STT and parameter fields are set first, then the updater, so
        // the last call fully replaces an earlier one.
        super.init(execCondition, initStt, exitStt, sttList, sttList2, paramList, outParamList);
        m_varParamUpdater = varParamUpdater;
    }

    /**
     * Internal method to get variable parameter updater.
     */
    JRC_VariableParameterUpdater getVariableParameterUpdater() {
        return m_varParamUpdater;
    }

}
