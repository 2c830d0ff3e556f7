package com.galsatia.jrc;

/**
 * Defines the AT&S parameter for DSR Mode<BR>
 *   - alwaysOn DSR always on<BR>
 *   - isOffInCommandModeAndOnInDataMode DSR off in command mode, on in data mode<BR>
 */
public final class JRC_ParameterDSRMode extends JRC_ParameterNumeric
  {
  /** pdb name */
  private static final String m_pdbParamTag = "&S.value";
 
  /** Valid Range of Values */
  private static final JRC_RangeListNumeric m_rangeListNumeric = new JRC_RangeListNumeric( new JRC_RangeNumeric[]{
    JRC_RangeNumeric.Range_0_1,
    } );

  /** DSR always on */
  public static final JRC_ParameterDSRMode alwaysOn= new JRC_ParameterDSRMode( 0 );
  /** DSR off in command mode and on in data mode */
  public static final JRC_ParameterDSRMode isOffInCommandModeAndOnInDataMode= new JRC_ParameterDSRMode( 1 );
  /** Setting outside the valid range */
  public static final JRC_ParameterDSRMode outOfRangeSetting= new JRC_ParameterDSRMode( Integer.MIN_VALUE );
  
  /**
   * Constructor
   */
  public JRC_ParameterDSRMode()
    {
    super( m_pdbParamTag, Integer.MIN_VALUE, m_rangeListNumeric );
    }
  
  /**
   * Constructor
   */
  private JRC_ParameterDSRMode( int eValue )
    {
    super( m_pdbParamTag, eValue, null);
    }
  
  /**
   * Constructor
   */
  private JRC_ParameterDSRMode( int eValue, JRC_RangeListNumeric listNumeric )
    {
    super( m_pdbParamTag, eValue, listNumeric );
    }
  
 /**
	 * Convert a &S enum to the corresponding value
	 * @param eField &S enum (DSRMode)
	 * @return the corresponding value
	 */
  public int settingToValue( JRC_ParameterDSRMode eField )
    {
    int iValue;
    // Matching uses identity. Any other instance yields Integer.MIN_VALUE, which is outside the
    // range 0 to 1.
    if (eField == alwaysOn)
      iValue=alwaysOn.getConstValue();
    else
    if (eField == isOffInCommandModeAndOnInDataMode)
      iValue=isOffInCommandModeAndOnInDataMode.getConstValue();
    else
      iValue = outOfRangeSetting.getConstValue();
    
    return iValue;
    }   
  
  /**
	 * Convert a value to the corresponding &S enum
	 * @param iValue the value as int
	 * @return the corresponding enum (DSRMode)
	 */
  public JRC_ParameterDSRMode valueToSetting(int iValue)
    {
    JRC_ParameterDSRMode eDSR;
    // Any value other than 0 or 1 maps to outOfRangeSetting.
    if (iValue==alwaysOn.getConstValue())
      eDSR=alwaysOn;
    else if (iValue==isOffInCommandModeAndOnInDataMode.getConstValue())
      eDSR=isOffInCommandModeAndOnInDataMode;
    else  
      eDSR=outOfRangeSetting;
    return eDSR;
    }   
  
  /**
	 * Get the command line setting for &S
	 */
  public JRC_ParameterDSRMode getCmdLineSetting()
    {
    return valueToSetting(getCmdLineValue());
    }
  
  /**
	 * Get the current setting for &S
	 * @param context Actual AtContext
	 */
  
  public JRC_ParameterDSRMode getCurrentSetting(JRC_Context context)
    {
    return valueToSetting(getCurValue( context ));
    }
  
  /**
	 * Set the current setting for &S
	 * @param context Actual AtContext
	 * @param eDSRMode the new mode
	 */
  public boolean setCurrentSetting(
    JRC_Context context, JRC_ParameterDSRMode eDSRMode)
    {
    return setCurValue( context, settingToValue(eDSRMode));
    }

  /**
	 * Bring the current setting for &S to the one 
	 * from the command line
	 * @param context
	 * @return return value
	 */
  public boolean updateCurrentSetting(JRC_Context context)
    {
    JRC_ParameterDSRMode eCmdLineValue = getCmdLineSetting();
    // An invalid command-line value returns false and leaves the current setting unchanged.
    if (eCmdLineValue == outOfRangeSetting)
      return false;

    return setCurrentSetting (context, eCmdLineValue);
    }

  /**
   * @return true, this parameter is optional
   */ 
  public boolean isOptional()
	  {
	  return true;
	  }

  /**
	 * Check if stored by AT&W
	 */
  public boolean storedByAtAndW()
    {
    return true;
    }

  /**
	 * Check if beeing shown by a &V
	 * @return true, if shown by &V
	 */
  public boolean displayedByAtAndV()
    {
    return true;
    }
  
  /**
	 * @return alwaysOn - default value ofter a reboot
	 */
  public Integer getDefaultValue()
    {
    return new Integer( 0 );
    }
  
  /**
  * Determine the default value for a parameter of this type that is 
  * delivered with a newly flashed product.
  */
  public Integer getDeliveryValue()
    {
    return getDefaultValue();
    }
  }
