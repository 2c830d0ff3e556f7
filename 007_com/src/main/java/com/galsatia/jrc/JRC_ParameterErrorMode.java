package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterErrorMode} provides persistent parameter which
 * specifies whether mobile equipment error result code<br>
 * <br><code>+CME&nbsp;ERROR:&nbsp;&lt;err&gt;</code><br>
 * is issued as a result of an error occurrence, and in which format.<br>
 * 
 * The &quot;errMode&quot; setting is used by ATC to decide which format should be used
 * for sending final result code <em>+CME&nbsp;ERROR:&nbsp;&lt;err&gt;</em>.
 * <br><br>
 * The default value of &lt;errMode&gt; is&nbsp;0. 
 * This class represents the &quot;AT+CMEE=&lt;errMode&gt;&quot; command.<br> 
 * 
 */
public final class JRC_ParameterErrorMode extends JRC_ParameterNumeric
{
	/**
	 * Each parameter maps to exactly one database entry; this tag is the key read and written by
	 * getCurValue and setCurValue.
	 */
	private static final String m_pdbParamTag = "+CMEE.errMode";	// Mapped by 1 Parameter->1 PDB Value
	private static final JRC_RangeListNumeric m_rangeListNumeric = 							// Range list definition
		new JRC_RangeListNumeric(new JRC_RangeNumeric[] { JRC_RangeNumeric.Range_0_2 });
		
	/**
	 * Enumerates the possible settings for this parameter.
	 */
	public final static JRC_ParameterErrorMode 
		disableResultCode = new JRC_ParameterErrorMode( 0 ),				// Corresponds to +CMEE=0  
		enableResultCodeNumeric = new JRC_ParameterErrorMode( 1 ),			// Corresponds to +CMEE=1 
		enableResultCodeVerbose = new JRC_ParameterErrorMode( 2 ),			// Corresponds to +CMEE=2 
		outOfRangeSetting = new JRC_ParameterErrorMode( Integer.MIN_VALUE );

	/**
	 * Creates a new instance of this parameter, i.e. the "+CMEE" providing a
	 * range check. This parameter is optional, stored by AT&amp;W and it
	 * can be displayed by AT&amp;V.
	 */
	public JRC_ParameterErrorMode() {
		// The parsing instance carries the 0 to 2 range list; its constEnumVal of
		// Integer.MIN_VALUE marks it as not an enumerated setting.
		this( Integer.MIN_VALUE, m_rangeListNumeric );
	}

	private JRC_ParameterErrorMode( int constVal ) {
		// Setting constants have no range list, so isValidValue accepts every value on them.
		this( constVal , null );
	}
	private JRC_ParameterErrorMode( int constVal, final JRC_RangeListNumeric rangeList ) {
		super( m_pdbParamTag , constVal , rangeList );
	}	
	
	/**
	 * Settings are compared by identity; the literal results must stay equal to the constEnumVal
	 * of each constant.
	 */
	public int settingToValue( final JRC_ParameterErrorMode setting ) {
		int result;
		if ( setting == disableResultCode )
			result = 0;
		else if ( setting == enableResultCodeNumeric )
			result = 1;
		else if ( setting == enableResultCodeVerbose )
			result = 2;
		else
			result = Integer.MIN_VALUE;	
		return result;
	}
	
	/**
	 * A stored value outside 0 to 2 maps to outOfRangeSetting.
	 */
	public JRC_ParameterErrorMode valueToSetting( final int value ) {
		JRC_ParameterErrorMode result;
		switch ( value )
		{
		case 0:
			result = JRC_ParameterErrorMode.disableResultCode;
			break;
		case 1:
			result = JRC_ParameterErrorMode.enableResultCodeNumeric;
			break;
		case 2:
			result = JRC_ParameterErrorMode.enableResultCodeVerbose;
			break;
		default:
			result = JRC_ParameterErrorMode.outOfRangeSetting;
			break;
		}
		return result;
	}
	
	public JRC_ParameterErrorMode getCmdLineSetting() {
		return valueToSetting( getCmdLineValue() );
	}
	
	public JRC_ParameterErrorMode getCurrentSetting( final JRC_Context context  ) {
		return valueToSetting(getCurValue(context));
	}

	public boolean setCurrentSetting( final JRC_Context context, final JRC_ParameterErrorMode setting ) {
		return setCurValue( context, settingToValue(setting) );
	}

	public boolean updateCurrentSetting( final JRC_Context context ) {
		final JRC_ParameterErrorMode setting = getCmdLineSetting();
		// An out-of-range command line value is refused and nothing is written.
		if (setting == outOfRangeSetting)
			return false;
		return setCurValue( context, settingToValue(setting) );
	}

	
	public boolean isOptional() { 
		return true; 
	}
	public boolean storedByAtAndW() { 
		return true; 
	}
	public boolean displayedByAtAndV() { 
		return true; 
	}
	/**
	 * Default, factory and delivery values are all 0, taken from disableResultCode so they follow
	 * that constant.
	 */
	public Integer getDefaultValue() {
		return new Integer(disableResultCode.constEnumVal);
	}
	public Integer getFactoryValue() {
		return new Integer(disableResultCode.constEnumVal);
	}
	public Integer getDeliveryValue() {
		return new Integer(disableResultCode.constEnumVal);
	}
}
