package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterResultPresentMode} provides persistent parameter which 
 * enables/disables sending result codes following an ATC command line.<br>
 * 
 * The default value of &lt;mode&gt; is&nbsp;0. 
 * This class represents the &quot;ATQ[&lt;mode&gt;]&quot; command.<br> 
 * 
 */
public final class JRC_ParameterResultPresentMode extends JRC_ParameterNumeric
{
	private static final String m_pdbParamTag = "Q.value";	// Mapped by 1 Parameter->1 PDB Value
	/**
	 * Only 0 and 1 pass isValidValue, so setCmdLineValue rejects other command line values.
	 */
	private static final JRC_RangeListNumeric m_rangeListNumeric = 							// Range list definition
		new JRC_RangeListNumeric(new JRC_RangeNumeric[] { JRC_RangeNumeric.Range_0_1 });
		
	/**
	 * Enumerates the possible settings for this parameter.
	 */
	public final static JRC_ParameterResultPresentMode 
		resultCodeTransmitted = new JRC_ParameterResultPresentMode( 0 ),	// Corresponds to Q0 
		resultCodeSuppressed = new JRC_ParameterResultPresentMode( 1 ),		// Corresponds to Q1  
		outOfRangeSetting = new JRC_ParameterResultPresentMode( Integer.MIN_VALUE );

	/**
	 * Creates a new instance of this parameter, i.e. the "Q" and providing a
	 * range check. This parameter is optional, stored by AT&amp;W and it
	 * can be displayed by AT&amp;V.
	 */
	public JRC_ParameterResultPresentMode() {
		// The parsing instance carries the range list; its constEnumVal of Integer.MIN_VALUE marks
		// it as not an enumerated setting.
		this( Integer.MIN_VALUE, m_rangeListNumeric );
	}

	private JRC_ParameterResultPresentMode( int constVal ) {
		this( constVal , null );
	}
	private JRC_ParameterResultPresentMode( int constVal, final JRC_RangeListNumeric rangeList ) {
		super( m_pdbParamTag , constVal , rangeList );
	}	
	
	/**
	 * Settings are compared by identity; the literal results must stay equal to the constEnumVal
	 * of each constant.
	 */
	public int settingToValue( final JRC_ParameterResultPresentMode setting ) {
		int result;
		if ( setting == resultCodeTransmitted )
			result = 0;
		else if ( setting == resultCodeSuppressed )
			result = 1;
		else
			result = Integer.MIN_VALUE;	
		return result;
	}
	
	/**
	 * A stored value other than 0 or 1 maps to outOfRangeSetting.
	 */
	public JRC_ParameterResultPresentMode valueToSetting( final int value ) {
		JRC_ParameterResultPresentMode result;
		switch ( value )
		{
		case 0:
			result = JRC_ParameterResultPresentMode.resultCodeTransmitted;
			break;
		case 1:
			result = JRC_ParameterResultPresentMode.resultCodeSuppressed;
			break;
		default:
			result = JRC_ParameterResultPresentMode.outOfRangeSetting;
			break;
		}
		return result;
	}
	
	public JRC_ParameterResultPresentMode getCmdLineSetting() {
		return valueToSetting( getCmdLineValue() );
	}
	
	public JRC_ParameterResultPresentMode getCurrentSetting( final JRC_Context context ) {
		return valueToSetting(getCurValue(context));
	}

	public boolean setCurrentSetting( final JRC_Context context, final JRC_ParameterResultPresentMode setting ) {
		return setCurValue( context, settingToValue(setting) );
	}

	public boolean updateCurrentSetting( final JRC_Context context ) {
		final JRC_ParameterResultPresentMode setting = getCmdLineSetting();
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
	 * All four start values are 0, taken from resultCodeTransmitted; the power-up value is not
	 * used because this parameter is stored by AT&W.
	 */
	public Integer getDefaultValue() {
		return new Integer(resultCodeTransmitted.constEnumVal);
	}
	public Integer getFactoryValue() {
		return new Integer(resultCodeTransmitted.constEnumVal);
	}
	public Integer getPowerupValue() {
		return new Integer(resultCodeTransmitted.constEnumVal);
	}
	public Integer getDeliveryValue() {
		return new Integer(resultCodeTransmitted.constEnumVal);
	}
}
