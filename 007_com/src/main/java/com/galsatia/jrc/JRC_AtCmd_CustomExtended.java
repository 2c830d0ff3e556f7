package com.galsatia.jrc;

/**
 * Extended command without STT objects; only execution conditions, parameters and an optional
 * updater can be set.
 */
public abstract class JRC_AtCmd_CustomExtended extends JRC_AtCmd {

    private JRC_VariableParameterUpdater m_varParamUpdater = null;

    public JRC_AtCmd_CustomExtended(String name) {
        super(name, false);
    }

    /**
     * Initializes the EXTENDED AT command with <code>execCondition</code>
     * and standard parameters.
     */
    protected void extendedInit(int execCondition, JRC_Parameter[] inputParamList,
                                JRC_Parameter[] outParamList) {
        // This overload leaves any updater set earlier in place, and all STT arrays become null.
        super.init(execCondition, inputParamList, outParamList);
    }

    /**
     * Additional definition of a helper object to update variable parameters of
     * this command.
     * 
     * @param varParamUpdater
     */
    protected void extendedInit(int execCondition, JRC_Parameter[] inputParamList,
                                JRC_Parameter[] outParamList,
                                JRC_VariableParameterUpdater varParamUpdater) {
        super.init(execCondition, inputParamList, outParamList);
        m_varParamUpdater = varParamUpdater;
    }

    /**
     * @return internal method to get variable parameter updater
     */
    JRC_VariableParameterUpdater getVariableParameterUpdater() {
        // Returns null unless the four-argument extendedInit was used.
        return m_varParamUpdater;
    }

}
