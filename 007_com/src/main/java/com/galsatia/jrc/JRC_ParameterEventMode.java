/*
 * Converts the numeric +CMER mode, stored under the "+CMER.mode" tag, to one of a fixed set of
 * shared constant instances and back. The constants are built through the private constructors
 * without a range list. The public constructor builds the working instance, which carries the
 * range list used to check values. A command-line value is turned into a setting by
 * valueToSetting, then written back through settingToValue and the inherited setCurValue.
 * getCmdLineValue asserts that a command-line value is present, so one must be set before either
 * method that reads it is called.
 */
package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterEventMode} provides persistent parameter which 
 * controls the handling of unsolicited result codes.<br>
 * 
 * This class represents the &quot;AT+CMER=&lt;mode&gt;&quot; command.<br> 
 * 
 */
public final class JRC_ParameterEventMode extends JRC_ParameterNumeric
{
	private static final String m_pdbParamTag = "+CMER.mode";	// Mapped by 1 Parameter->1 PDB Value
	/**
	 * The list joins Range_0_2 with a single-value range for 3.
	 */
	private static final JRC_RangeListNumeric m_rangeListNumeric = 							// Range list definition
		new JRC_RangeListNumeric(new JRC_RangeNumeric[] { JRC_RangeNumeric.Range_0_2, new JRC_RangeNumeric(3) });

	/**
	 * Enumerates the possible settings for this parameter.
	 */
	public final static JRC_ParameterEventMode 
		alwaysPendUrc = new JRC_ParameterEventMode( 0 ),
		alwaysDiscardUrc = new JRC_ParameterEventMode( 1 ),
		nonIdleDiscardUrc = new JRC_ParameterEventMode( 2 ),
		nonIdlePendUrc = new JRC_ParameterEventMode( 3 ),
        nonIdlePendUrcWithInBand = new JRC_ParameterEventMode( 4 ),
		outOfRangeSetting = new JRC_ParameterEventMode( Integer.MIN_VALUE );

	/**
	 * Creates a new instance of this parameter, i.e. the "+CMER" providing a
	 * range check.
	 */
	public JRC_ParameterEventMode() {
		this( Integer.MIN_VALUE, m_rangeListNumeric );
	}

	/**
	 * Builds an enumerated constant; with a null range list, the inherited isValidValue accepts
	 * any value.
	 */
	private JRC_ParameterEventMode( int constVal ) {
		this( constVal , null );
	}
	private JRC_ParameterEventMode( int constVal, final JRC_RangeListNumeric rangeList ) {
		super( m_pdbParamTag , constVal , rangeList );
	}	
	
	/**
	 * Compares by identity, so only the shared constants give a number; any other instance,
	 * including one made by the public constructor, yields Integer.MIN_VALUE.
	 */
	public int settingToValue( final JRC_ParameterEventMode setting ) {
		int result;
		if ( setting == alwaysDiscardUrc )
			result = 0;
		else if ( setting == nonIdleDiscardUrc )
			result = 1;
		else if ( setting == nonIdlePendUrc )
			result = 2;
		else if ( setting == nonIdlePendUrcWithInBand )
			result = 3;
		else
			result = Integer.MIN_VALUE;	
		return result;
	}
	
	public JRC_ParameterEventMode valueToSetting( final int value ) {
		JRC_ParameterEventMode result;
		switch ( value )
		{
		case 0:
			result = JRC_ParameterEventMode.alwaysDiscardUrc;
			break;
		case 1:
			result = JRC_ParameterEventMode.nonIdleDiscardUrc;
			break;
		case 2:
			result = JRC_ParameterEventMode.nonIdlePendUrc;
			break;
		case 3:
			result = JRC_ParameterEventMode.nonIdlePendUrcWithInBand;
			break;
		// Any value outside 0 to 3, such as Integer.MIN_VALUE, gives outOfRangeSetting.
		default:
			result = JRC_ParameterEventMode.outOfRangeSetting;
			break;
		}
		return result;
	}
	
	public JRC_ParameterEventMode getCmdLineSetting() {
		return valueToSetting( getCmdLineValue() );
	}
	
	public JRC_ParameterEventMode getCurrentSetting( final JRC_Context context  ) {
		return valueToSetting(getCurValue(context));
	}

	public boolean updateCurrentSetting( final JRC_Context context ) {
		final JRC_ParameterEventMode setting = getCmdLineSetting();
		// Returns false here without writing anything.
		if (setting == outOfRangeSetting)
			return false;
		return setCurValue( context, settingToValue(setting) );
	}

	
	public boolean setCurrentSetting( final JRC_Context context, final JRC_ParameterEventMode setting ) {
		return setCurValue( context, settingToValue(setting) );
	}

    /**
     * Traced through settingToValue, nonIdlePendUrcWithInBand gives 3, so the power-up value is 3.
     */
    public Integer getPowerupValue() {
        return new Integer(settingToValue(nonIdlePendUrcWithInBand));
    }
}
