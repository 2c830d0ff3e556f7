package com.galsatia.jrc;

/**
 * This class represents a result code or intermediate
 * result code depending on the function.
 * <P>
 * It it a combination composed of numeric value and
 * verbose value. The association is taken from the
 * V<number> interface_spec.<BR>
 * If the configuration should be that the V1 option
 * is used and the corresponding result code should be,
 * the verbose value shall be send.
 */
public class JRC_ResultCodeHelper
{
    /**
     * numeric value of the result code, or null if
     * no numeric value is defined
     */
    private final Integer m_numeric_value;

    /**
     * verbose value of the result code
     */
    private final String m_verbose_value;

    /**
     * In case of non standard result code this string is
     * used for formatting; otherwise null.
     */
    private final String m_prefix;


    /**
     * With a number, the code can be shown in both the short (numeric) and long (verbose) format.
     */
    JRC_ResultCodeHelper(int numeric_value, String verbose_value )
    {
        m_numeric_value = new Integer(numeric_value);
        m_verbose_value = verbose_value;
        m_prefix = null;
    }

    /**
     * No numeric value is set, so the short format prints the verbose text instead.
     */
    JRC_ResultCodeHelper( String verbose_value )
    {
        m_numeric_value = null;
        m_verbose_value = verbose_value;
        m_prefix = null;
    }

    /**
     * A prefix marks a non-standard code. It is printed as prefix plus value according to +CMEE,
     * and as ERROR in the short format.
     */
    JRC_ResultCodeHelper(String prefix, int numeric_value, String verbose_value )
    {
        m_numeric_value = new Integer(numeric_value);
        m_verbose_value = verbose_value;
        m_prefix = prefix;
    }


    /**
     * Return the prefix which is used; otherwise null.
     */
    String getPrefix()
    {
        return m_prefix;
    }

    /**
     * Return the numeric value
     * @return the numeric value or null, if no numeric
     *         value is defined
     */
    Integer getNumericValue()
    {
        return m_numeric_value;
    }

    /**
     * Return the verbose value
     * @return the verbose value or null, if no verbose
     *         value is defined
     */
    String getVerboseValue()
    {
        return m_verbose_value;
    }
}
