/*
 * Holds a fixed set of attributes for one string parameter of an AT command: whether it is
 * supported or optional, flags tied to AT+CSCS, AT&W, AT&V and non-volatile storage, and four
 * string values named default, factory, powerup and delivery. Every field is final and set once by
 * the full constructor, and each getter returns its field unchanged, so an instance never changes
 * after construction.
 */
package com.galsatia.jrc;

public final class JRC_AtCmd_String_p extends JRC_ParameterString
{
  private final boolean      m_isParameterSupported;
  private final boolean      m_isParameterOptional;
  private final boolean      m_dependsOnAtPlusCscs;
  private final boolean      m_storedByAtAndW;
  private final boolean      m_displayedByAtAndV;
  private final boolean      m_storedNonVolatile;
  private final String       m_defaultValue;
  private final String       m_factoryValue;
  private final String       m_powerupValue;
  private final String       m_deliveryValue;

  public JRC_AtCmd_String_p()
  {
    // The no-argument form leaves the name, the range list and all four values null, marks the
    // parameter as supported and optional, and clears the remaining four flags.
    this(null, null, true, true, false, false, false, false, null, null, null, null);
  }

  public JRC_AtCmd_String_p(String name, JRC_RangeListString rangeList,
                               boolean isParameterSupported,
                               boolean isParameterOptional,
                               boolean dependsOnAtPlusCscs,
                               boolean storedByAtAndW,
                               boolean displayedByAtAndV,
                               boolean storedNonVolatile,
                               String defaultValue,
                               String factoryValue,
                               String powerupValue,
                               String deliveryValue)
  {
    // Integer.MIN_VALUE is always passed as the second superclass argument, whatever the caller
    // supplies; only the name and range list come from the arguments.
    super(name, Integer.MIN_VALUE, rangeList);
    m_isParameterSupported = isParameterSupported;
    m_isParameterOptional = isParameterOptional;
    m_dependsOnAtPlusCscs = dependsOnAtPlusCscs;
    m_storedByAtAndW = storedByAtAndW;
    m_displayedByAtAndV = displayedByAtAndV;
    m_storedNonVolatile = storedNonVolatile;
    m_defaultValue = defaultValue;
    m_factoryValue = factoryValue;
    m_powerupValue = powerupValue;
    m_deliveryValue = deliveryValue;
  }

  public boolean isSupported(JRC_Context context)
  {
    // The context argument is never read, so the answer is the same for every context.
    return m_isParameterSupported;
  }

  public boolean isOptional()
  {
    return m_isParameterOptional;
  }

  public boolean dependsOnAtPlusCscs()
  {
    return m_dependsOnAtPlusCscs;
  }

  public boolean storedByAtAndW()
  {
    return m_storedByAtAndW;
  }

  public boolean displayedByAtAndV()
  {
    return m_displayedByAtAndV;
  }

  public boolean storedNonVolatile()
  {
    return m_storedNonVolatile;
  }

  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  public String getFactoryValue()
  {
    return m_factoryValue;
  }

  public String getPowerupValue()
  {
    return m_powerupValue;
  }

  public String getDeliveryValue()
  {
    return m_deliveryValue;
  }
}
