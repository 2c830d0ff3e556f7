package com.galsatia.jrc;

/* Defines the &C parameter for DCD Mode<BR>
 *  - alwaysOn DCD always on<BR>
 *  - onlyIfDataCarrierPresent DCD on only if a data carrier is present<BR>
 *  - internetServiceMode Internet service mode<BR>
 */
public final class JRC_ParameterDCDMode extends JRC_ParameterNumeric
  {
  /**
   * A logger is fetched for each instance, including the four static constants, so the zone
   * "atc.&C" is registered when the class loads.
   */
  private JRC_Log m_log = JRC_Log.getLogger( "atc.&C" );
   
  /** pdb name */
  private static final String m_pdbParamTag = "&C.value";
 
  /** Valid Range of Values */
  private static final JRC_RangeListNumeric m_rangeListNumeric = new JRC_RangeListNumeric( new JRC_RangeNumeric[]{
    JRC_RangeNumeric.Range_0_2,
    } );
    
  /**
   * Constructor
   */
   
  public JRC_ParameterDCDMode()
    {
    super( m_pdbParamTag, Integer.MIN_VALUE, m_rangeListNumeric);
    }
  
  /**
   * Constructor
   */
  private JRC_ParameterDCDMode( int eValue )
    {
    super( m_pdbParamTag, eValue, null); 
    }
   
  /**
   * Constructor
   */
  private JRC_ParameterDCDMode( int eValue, JRC_RangeListNumeric listNumeric )
    {
    super( m_pdbParamTag, eValue, listNumeric); 
    }

  /** DCD always on */
  public static final JRC_ParameterDCDMode alwaysOn= new JRC_ParameterDCDMode( 0 );
	/** DCD on only if a data carrier is present */
  public static final JRC_ParameterDCDMode onlyIfDataCarrierPresent= new JRC_ParameterDCDMode( 1 );
  /** Internet service mode */
  public static final JRC_ParameterDCDMode internetServiceMode= new JRC_ParameterDCDMode( 2 );
  /** Setting outside the valid range */
  public static final JRC_ParameterDCDMode outOfRangeSetting= new JRC_ParameterDCDMode( Integer.MIN_VALUE );
  
  /**
	 * @param eField
	 * @return The int value for an enum setting
	 */
  private int settingToValue( JRC_ParameterDCDMode eField )
    {
    int iValue;
    // Matching uses identity, so only the three constants map to 0, 1 or 2. Anything else maps to
    // Integer.MIN_VALUE.
    if (eField == alwaysOn)
      iValue=alwaysOn.getConstValue();
    else
      if (eField == onlyIfDataCarrierPresent)
        iValue=onlyIfDataCarrierPresent.getConstValue();
      else
      if (eField == internetServiceMode)
        iValue=internetServiceMode.getConstValue();
      else
        iValue = outOfRangeSetting.getConstValue();
    return iValue;
    }   

  /**
   * Converts an int value into an equivalent enum setting
   *    
	 * @param iValue the value to be converted
	 * @return The corresponding enum setting
	 */
  private JRC_ParameterDCDMode valueToSetting(int iValue)
    {
    JRC_ParameterDCDMode eField;
    // Any value other than 0, 1 or 2 maps to outOfRangeSetting.
    if (iValue==alwaysOn.getConstValue())
      eField=alwaysOn;
    else if (iValue==onlyIfDataCarrierPresent.getConstValue())
      eField=onlyIfDataCarrierPresent;
    else if (iValue==internetServiceMode.getConstValue())
      eField=internetServiceMode;
    else
      eField = outOfRangeSetting;
    return eField;
    }   

 /**
  * Return the command line setting of &c
  * 
  * @return &c parameter
  */
  private JRC_ParameterDCDMode getCmdLineSetting()
    {
    return valueToSetting(getCmdLineValue());
    }

  /**
   * Get the current setting of &c
   * 
   * @param context
   * @return the current &c setting
   */
  public JRC_ParameterDCDMode getCurrentSetting(JRC_Context context)
    {
    int value = getCurValue( context );
    // This logs the raw stored value at INFO on every read.
    m_log.info( "&C: " + value );
    return valueToSetting( value );
    }

  /**
   * Set the current value of &c
   * 
   * @param context Context
   * @param eDC new value
   * @return Success flag
   */
  private  boolean setCurrentSetting(
    JRC_Context context, JRC_ParameterDCDMode eDC)
    {
    return setCurValue( context, settingToValue(eDC));
    }
  
  /**
   * Sets the current &c setting to the command line setting.
   */
  protected boolean updateCurrentSetting(JRC_Context context)
    {
    JRC_ParameterDCDMode eCmdLineValue = getCmdLineSetting();
    // An invalid command-line value is rejected without changing the current setting.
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
	 * Stored by AT&W
	 * @return true, is stored by AT&W
	 */
  public boolean storedByAtAndW()
    {
    return true;
    }

  // Stored by AT&V 
  public boolean displayedByAtAndV()
    {
    return true;
    }

  /**
	 * Defines the default value after an reboot
	 * @return the alwaysOn DCD mode
	 */
  public Integer getDefaultValue()
    {
    return new Integer( 0 );
    }
  
  /**
  * Determine the factory value for a parameter of this type.
  */
  public Integer getFactoryValue()
    {
    // The factory value is 1 (onlyIfDataCarrierPresent), while the default and delivery values are
    // 0 (alwaysOn).
    return new Integer( 1 );
    }
	
  /**
  * Determine the default value for a parameter of this type that is 
  * delivered with a newly flashed product.
  */
  public Integer getDeliveryValue()
    {
    return getDefaultValue();
    }

  } // End JRC_ParameterDCDMode
