/*
 * Enum-style constants for the kind of AT command operation, each holding a distinct integer from
 * 0 to 4 in the order test, read, write, exec, invalid.
 */
package com.galsatia.jrc;

public final class JRC_AtCmd_OperationType {

    /**
     * Package-visible and final, so code in this package reads the integer directly, as there is
     * no getter.
     */
    final int m_constEnumValue;

    private JRC_AtCmd_OperationType(int value) {
        m_constEnumValue = value;
    }

    /** Test_Syntax */
    public static final JRC_AtCmd_OperationType Test = new JRC_AtCmd_OperationType(0);

    /** Read_Syntax */
    public static final JRC_AtCmd_OperationType Read = new JRC_AtCmd_OperationType(1);

    /** Write_Syntax */
    public static final JRC_AtCmd_OperationType Write = new JRC_AtCmd_OperationType(2);

    public static final JRC_AtCmd_OperationType Exec = new JRC_AtCmd_OperationType(3);

    public static final JRC_AtCmd_OperationType Invalid = new JRC_AtCmd_OperationType(4);
}
