package com.galsatia.jrc;

/**
 * Bit flags for the execution conditions of an AT command.
 * <ul>
 * <li>VOPT_DEFAULT<br>
 * no condition</li>
 * <li>VOPT_PIN_REQUIRED<br>
 * the AT command is only executed if the PIN has been entered</li>
 * <li>VOPT_CHARGEONLY_MODE<br>
 * charge only mode</li>
 * <li>VOPT_WR_CMD_IS_LAST<br>
 * the write command is the last one</li>
 * <li>VOPT_IS_SMS_CMD<br>
 * AT command executed in SMS mode</li>
 * <li>VOPT_NO_AIRPLANE_MODE<br>
 * AT command not executed in airplane mode</li>
 * <li>VOPT_IS_INTERNAL_CMD<br>
 * internal AT command</li>
 * <li>VOPT_CW_TEST_MODE_CMD<br>
 * test mode AT command</li>
 * </ul>
 */
public final class JRC_AtCmd_ExecCondition {

    /**
     * Not final and package-visible, so code in this package can change a constant's bit.
     */
    int m_constEnumValue;

    private JRC_AtCmd_ExecCondition(int value) {
        m_constEnumValue = value;
    }

    public static final JRC_AtCmd_ExecCondition VOPT_DEFAULT = new JRC_AtCmd_ExecCondition(0);

    /**
     * Each flag uses its own bit (1, 2, 4 through 64), so flags combine with | and are tested with
     * &.
     */
    public static final JRC_AtCmd_ExecCondition VOPT_PIN_REQUIRED = new JRC_AtCmd_ExecCondition(1 << 0x00);

    public static final JRC_AtCmd_ExecCondition VOPT_CHARGEONLY_MODE = new JRC_AtCmd_ExecCondition(1 << 0x01);

    public static final JRC_AtCmd_ExecCondition VOPT_WR_CMD_IS_LAST = new JRC_AtCmd_ExecCondition(1 << 0x02);

    public static final JRC_AtCmd_ExecCondition VOPT_IS_SMS_CMD = new JRC_AtCmd_ExecCondition(1 << 0x03);

    public static final JRC_AtCmd_ExecCondition VOPT_NO_AIRPLANE_MODE = new JRC_AtCmd_ExecCondition(1 << 0x04);

    public static final JRC_AtCmd_ExecCondition VOPT_IS_INTERNAL_CMD = new JRC_AtCmd_ExecCondition(1 << 0x05);

    public static final JRC_AtCmd_ExecCondition VOPT_CW_TEST_MODE_CMD = new JRC_AtCmd_ExecCondition(1 << 0x06);

    public int getValue() {
        return m_constEnumValue;
    }
}
