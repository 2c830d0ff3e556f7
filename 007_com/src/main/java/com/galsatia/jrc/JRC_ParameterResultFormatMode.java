package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterResultFormatMode} provides persistent parameter which
 * specifies whether result codes are issued in short or long format.<br>
 * 
 * The default value of &lt;mode&gt; is&nbsp;0. 
 * This class represents the &quot;ATV[&lt;mode&gt;]&quot; command.<br> 
 */
public final class JRC_ParameterResultFormatMode extends JRC_ParameterNumeric
{
	private static final String m_pdbParamTag = "V.value";			// Mapped by 1 Parameter->1 PDB Value
	/**
	 * Only 0 and 1 pass isValidValue, so setCmdLineValue rejects other command line values.
	 */
	private static final JRC_RangeListNumeric m_rangeListNumeric = 								// Range list definition
		new JRC_RangeListNumeric(new JRC_RangeNumeric[] { JRC_RangeNumeric.Range_0_1 });
		
	/**
	 * Enumerates the possible settings for this parameter.
	 */
	public final static JRC_ParameterResultFormatMode 
		shortResultCodeFormat = new JRC_ParameterResultFormatMode( 0 ), 	// Corresponds to V0  
		longResultCodeFormat = new JRC_ParameterResultFormatMode( 1 ),		// Corresponds to V1 
		outOfRangeSetting = new JRC_ParameterResultFormatMode( Integer.MIN_VALUE );

	/**
	 * Creates a new instance of this parameter, i.e. the "V" providing a
	 * range check. This parameter is optional, stored by AT&amp;W and it
	 * can be displayed by AT&amp;V.
	 */
	public JRC_ParameterResultFormatMode() {
		// The parsing instance carries the range list; its constEnumVal of Integer.MIN_VALUE marks
		// it as not an enumerated setting.
		this( Integer.MIN_VALUE, m_rangeListNumeric );
	}

	private JRC_ParameterResultFormatMode( int constVal ) {
		this( constVal , null );
	}
	private JRC_ParameterResultFormatMode( int constVal, final JRC_RangeListNumeric rangeList ) {
		super( m_pdbParamTag , constVal , rangeList );
	}	
	
	public int settingToValue( final JRC_ParameterResultFormatMode setting ) {
		int result;
		if ( setting == shortResultCodeFormat )
			result = 0;
		else if ( setting == longResultCodeFormat )
			result = 1;
		else
			result = Integer.MIN_VALUE;	
		return result;
	}
	
	public JRC_ParameterResultFormatMode valueToSetting( final int value ) {
		JRC_ParameterResultFormatMode result;
		switch ( value )
		{
		case 0:
			result = JRC_ParameterResultFormatMode.shortResultCodeFormat;
			break;
		case 1:
			result = JRC_ParameterResultFormatMode.longResultCodeFormat;
			break;
		// Unlike the other parameters, unknown values never yield outOfRangeSetting here, so the
		// check in updateCurrentSetting cannot reject a value.
		default:													// unknown values fall back to the short format
			result = JRC_ParameterResultFormatMode.shortResultCodeFormat;
			break;
		}
		return result;
	}
	
	public JRC_ParameterResultFormatMode getCmdLineSetting() {
		return valueToSetting( getCmdLineValue() );
	}
	
	public JRC_ParameterResultFormatMode getCurrentSetting( final JRC_Context context ) {
		return valueToSetting(getCurValue(context));
	}

	public boolean setCurrentSetting( final JRC_Context context, final JRC_ParameterResultFormatMode setting ) {
		return setCurValue( context, settingToValue(setting) );
	}

	public boolean updateCurrentSetting( final JRC_Context context ) {
		final JRC_ParameterResultFormatMode setting = getCmdLineSetting();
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
	 * No default value is given; factory and delivery values are 0, taken from
	 * shortResultCodeFormat.
	 */
	public Integer getFactoryValue() {
		return new Integer(shortResultCodeFormat.constEnumVal);
	}
	public Integer getDeliveryValue() {
		return new Integer(shortResultCodeFormat.constEnumVal);
	}
}
