package com.galsatia.jrc;

/**
 * Numeric parameter of a basic AT command.
 */
public final class JRC_AtCmd_Basic_p extends JRC_ParameterNumeric {

    /**
     * Parameter metadata fixed at construction; none of these values change later.
     */
    private final boolean m_isParameterSupported;

    private final boolean m_storedByAtAndW;

    private final boolean m_displayedByAtAndV;

    private final boolean m_storedNonVolatile;

    /**
     * Always 0, whatever the factory, powerup or delivery values are.
     */
    private final Integer m_defaultValue = new Integer(0);

    /**
     * These three may be null because they are passed through unchecked.
     */
    private final Integer m_factoryValue;

    private final Integer m_powerupValue;

    private final Integer m_deliveryValue;

    /**
     * Constructor for BASIC commands parameters.
     * 
     * @param name the parameter name
     * @param valueList all possible values
     * @param isParameterSupported if this is false the parameter is not
     *            supported
     * @param storedByAtAndW true if the parameter is stored by AT&W
     * @param displayedByAtAndV true if the parameter is displayed by AT&V
     * @param storedNonVolaile true if the parameter value is stored
     *            non-volatile
     * @param factoryValue is the factory default value of the parameter
     * @param powerupValue is the powerup value for the parameter
     * @param deliveryValue is the delivery value for the parameter
     */
    public JRC_AtCmd_Basic_p(String name, JRC_RangeListNumeric valueList, boolean isParameterSupported,
            boolean storedByAtAndW, boolean displayedByAtAndV, boolean storedNonVolaile, Integer factoryValue,
            Integer powerupValue, Integer deliveryValue) {
        // Integer.MIN_VALUE is handed to the numeric superclass alongside the allowed value list.
        super(name, Integer.MIN_VALUE, valueList);
        m_isParameterSupported = isParameterSupported;
        m_storedByAtAndW = storedByAtAndW;
        m_displayedByAtAndV = displayedByAtAndV;
        m_storedNonVolatile = storedNonVolaile;
        m_factoryValue = factoryValue;
        m_powerupValue = powerupValue;
        m_deliveryValue = deliveryValue;
    }

    /**
     * @see com.galsatia.jrc.JRC_ParameterNumeric#JRC_GetIntParam()
     */
    public int JRC_GetIntParam() {
        // Returns the command-line value instead of a stored one.
        return getCmdLineValue();
    }

    /**
     * always returns true, use <code>isSupported</code> function to check
     * support
     * 
     * @see com.galsatia.jrc.JRC_Parameter#isOptional()
     */
    public boolean isOptional() {
        // Always true, so whether the parameter may be omitted never depends on support; callers
        // must also check isSupported.
        return true;
    }

    /**
     * @see com.galsatia.jrc.JRC_Parameter#inputUsesHexFormat()
     */
    public boolean inputUsesHexFormat() {
        return false;
    }

    /**
     * @see com.galsatia.jrc.JRC_Parameter#isSupported(com.galsatia.jrc.JRC_Context)
     */
    public boolean isSupported(JRC_Context ctx) {
        // Ignores the context; support is fixed at construction.
        return m_isParameterSupported;
    }

    /**
     * @return true if the parameter is stored by AT&W
     */
    public boolean storedByAtAndW() {
        return m_storedByAtAndW;
    }

    /**
     * @see com.galsatia.jrc.JRC_AtCmd_Basic_p#m_displayedByAtAndV
     */
    public boolean displayedByAtAndV() {
        return m_displayedByAtAndV;
    }

    /**
     * @see com.galsatia.jrc.JRC_AtCmd_Basic_p#m_storedNonVolatile
     */
    public boolean storedNonVolatile() {
        return m_storedNonVolatile;
    }

    /**
     * @return the default value, always 0
     */
    public Integer getDefaultValue() {
        return m_defaultValue;
    }

    /**
     * @return the factory value
     */
    public Integer getFactoryValue() {
        return m_factoryValue;
    }

    /**
     * @return the powerup value
     */
    public Integer getPowerupValue() {
        return m_powerupValue;
    }

    /**
     * @return the delivery value
     */
    public Integer getDeliveryValue() {
        return m_deliveryValue;
    }

}
