package com.galsatia.jrc;

/** Defines the +CSCS parameter for character resident mode<BR>
 *   - GSM : GSM character set<BR>
 *   - UCS2 : UCS2 character set<BR>
 */
public final class JRC_ParameterCharacterMode extends JRC_ParameterString
  {
  
  /** pdb name */
  private static final String m_pdbParamTag = "+CSCS.chset";
 
  /**
	 *  Valid range of values<BR>
   *  "GSM"<BR>
   *  "UCS2"<BR>
   */
  private static final JRC_RangeListString m_rangeListString = new JRC_RangeListString( new String[]{
		"GSM",
		"UCS2",
    
  } );
  
  /** GSM character set */
	public static final JRC_ParameterCharacterMode GSM= new JRC_ParameterCharacterMode( 0 );
  /** UCS2 character set */
  public static final JRC_ParameterCharacterMode UCS2= new JRC_ParameterCharacterMode( 1 );
  /** Setting outside the valid range */
  public static final JRC_ParameterCharacterMode outOfRangeSetting= new JRC_ParameterCharacterMode( Integer.MIN_VALUE );
  
  /**
   * Constructor
   */
  public JRC_ParameterCharacterMode()
    {
    // The public constructor gets the range list. The private constants pass null instead, because
    // they serve only as identity markers.
    this( Integer.MIN_VALUE, m_rangeListString ); 
    }

  /**
	 * Constructor
	 * @param eValue 
	 */
  private JRC_ParameterCharacterMode( int eValue)
    {
    this( eValue, null );
    }

  /**
	 * Constructor
	 * @param eValue 
	 * @param listString valid range of values
	 */
  private JRC_ParameterCharacterMode( int eValue, JRC_RangeListString listString )
    {
    super( m_pdbParamTag, eValue, listString );
    }

  /**
	 * Depending on the setting of the chset setting return the string
	 * ("GSM" or "UCS2")
	 * @param eFields edit field to search for the valid chset setting
	 * @return the string ("GSM" or "UCS2") depending on the chset setting
	 */
  public String settingToValue( JRC_ParameterCharacterMode eFields )
    {
    String strChSet;
    // Matching uses identity, so only the GSM and UCS2 constants map to a string. Any other
    // instance, including a newly constructed one, gives null.
    if (eFields == GSM)
      strChSet="GSM";
    else if (eFields == UCS2)
      strChSet="UCS2";
    else
      strChSet=null;
    return strChSet;
    }   
  
  /**
	 * Depending on the setting of the chset setting return the chset
	 * setting enum
	 * @param strChSet string form of the chset
	 * @return The chset setting enum
	 */
  public JRC_ParameterCharacterMode valueToSetting(String strChSet)
    {
    JRC_ParameterCharacterMode eFields;
    // This throws NullPointerException on null input, and the comparison is case-sensitive. Any
    // unknown string maps to outOfRangeSetting.
    if (strChSet.equals("GSM"))
      eFields=GSM;
    else if (strChSet.equals("UCS2"))
      eFields=UCS2;
    else
      eFields= outOfRangeSetting;
    return eFields;
    }   
  
  /**
	 * Gets the chset setting set by the command line
	 * @return The command line chset setting enum
	 */
  public JRC_ParameterCharacterMode getCmdLineSetting()
    {
    return valueToSetting(getCmdLineValue());
    }
 
  /**
	 * Gets the currently active chset setting 
	 * @param context Actual context.
   * @return The current chset setting enum
	 */
  public JRC_ParameterCharacterMode getCurrentSetting(JRC_Context context)
    {
    return valueToSetting(getCurValue( context ));
    }
  
  /**
	 * Sets the currently active chset setting 
	 * @param context Actual context.
	 * @param eCharacterMode the new chset setting
	 * @return true if success
	 */
  public boolean setCurrentSetting(
    JRC_Context context, JRC_ParameterCharacterMode eCharacterMode)
    {
    // Passing outOfRangeSetting or any other non-constant instance sends null to setCurValue.
    return setCurValue( context, settingToValue(eCharacterMode));
    }
  
  /**
   * Sets the current CSCS setting to the command line setting. 
   * @param context Actual context.
   * @return returns if the setting could be set to the command line setting
   */
  public boolean updateCurrentSetting(JRC_Context context)
    {
    JRC_ParameterCharacterMode eCmdLineValue = getCmdLineSetting();
    // An out-of-range command-line value leaves the current setting unchanged and returns false.
    if (eCmdLineValue == JRC_ParameterCharacterMode.outOfRangeSetting)
      return false;

    return setCurrentSetting(context, eCmdLineValue);
    }

  /** Stored by AT&W 
   * @return true if stored by AT&W
   */
  public boolean storedByAtAndW()
    {
    return true;
    }

  /** Stored by AT&V 
   * @return true if &v shows the parameter state
  */
  public boolean displayedByAtAndV()
    {
    return true;
    }

  /**
   * Determine the default value for a parameter of this type that is 
   * delivered with a newly flashed product.
   */
  public String getDeliveryValue()
    {
    return settingToValue( GSM );
    }

  } // End: JRC_ParameterCharacterMode
