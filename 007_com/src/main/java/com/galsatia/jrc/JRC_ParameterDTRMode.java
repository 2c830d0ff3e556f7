package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterDTRMode} provides persistent parameter which handles
 * the behaviour of the ATC when a low on DTR is detected.<br>
 * 
 * This class represents the &quot;AT&amp;D&lt;value&gt;&quot; command.<br>
 * The default value of &lt;value&gt; is&nbsp;0 
 * (so a low on DTR is ignored).
 * <br>
 * 
 */
public final class JRC_ParameterDTRMode extends JRC_ParameterNumeric
{
	/**
	 * Each parameter maps to exactly one database entry; this tag is the key read and written by
	 * getCurValue and setCurValue.
	 */
	private static final String m_pdbParamTag = "&D.value";	// Mapped by 1 Parameter->1 PDB Value
	/**
	 * Only 0 to 2 pass isValidValue, so setCmdLineValue rejects anything else before it reaches
	 * the database.
	 */
	private static final JRC_RangeListNumeric m_rangeListNumeric = 							// Range list definition
		new JRC_RangeListNumeric(new JRC_RangeNumeric[] { JRC_RangeNumeric.Range_0_2 });
	
	private JRC_Log	m_log = JRC_Log.getLogger("atc.&D");
		
	/**
	 * Enumerates the possible settings for this parameter.
	 */
	public final static JRC_ParameterDTRMode 
		ignoreDtrLineStatus = new JRC_ParameterDTRMode( 0 ),				// Corresponds to &D0  
		enterCommandModeAndRetainDataConnection = new JRC_ParameterDTRMode( 1 ),	// Corresponds to &D1 
		disconnectDataConnectionAndEnterCommandMode = new JRC_ParameterDTRMode( 2 ), // Corresponds to &D2 
		outOfRangeSetting = new JRC_ParameterDTRMode( Integer.MIN_VALUE );

	/**
	 * Creates a new instance of this parameter, i.e. the &quot;&amp;D&quot; and providing a
	 * range check. This parameter is optional, stored by AT&amp;W and it
	 * can be displayed by AT&amp;V.
	 */
	public JRC_ParameterDTRMode() {
		// The instance used for command parsing carries the range list; its constEnumVal of
		// Integer.MIN_VALUE marks it as not being one of the enumerated settings.
		this( Integer.MIN_VALUE, m_rangeListNumeric );
	}

	private JRC_ParameterDTRMode( int constVal ) {
		// Setting constants get no range list, so isValidValue accepts any value on them,
		// including Integer.MIN_VALUE for outOfRangeSetting.
		this( constVal , null );
	}
	private JRC_ParameterDTRMode( int constVal, final JRC_RangeListNumeric rangeList ) {
		super( m_pdbParamTag , constVal , rangeList );
	}	
	
	/**
	 * Settings are compared by identity, so only the static constants map to 0, 1 or 2; any other
	 * instance yields Integer.MIN_VALUE.
	 */
	private int settingToValue( final JRC_ParameterDTRMode setting ) {
		int result;
		if ( setting == ignoreDtrLineStatus )
			result = ignoreDtrLineStatus.getConstValue();
		else if ( setting == enterCommandModeAndRetainDataConnection )
			result = enterCommandModeAndRetainDataConnection.getConstValue();
		else if ( setting == disconnectDataConnectionAndEnterCommandMode )
			result = disconnectDataConnectionAndEnterCommandMode.getConstValue();
		else
			result = outOfRangeSetting.getConstValue();
		return result;
	}
	
	/**
	 * Any stored value other than 0, 1 or 2 maps to outOfRangeSetting rather than failing.
	 */
	private JRC_ParameterDTRMode valueToSetting( final int value ) {
		JRC_ParameterDTRMode result;
		if ( value == ignoreDtrLineStatus.getConstValue() )
			result = ignoreDtrLineStatus;
		else if ( value == enterCommandModeAndRetainDataConnection.getConstValue() )
			result = enterCommandModeAndRetainDataConnection;
		else if ( value == disconnectDataConnectionAndEnterCommandMode.getConstValue() )
			result = disconnectDataConnectionAndEnterCommandMode;
		else
			result = outOfRangeSetting;
		return result;

	}
	
	private JRC_ParameterDTRMode getCmdLineSetting() {
		return valueToSetting( getCmdLineValue() );
	}
	
	public JRC_ParameterDTRMode getCurrentSetting( final JRC_Context context ) {
		final int value = getCurValue( context );
		// Every read of the current setting is logged, including values that map to
		// outOfRangeSetting.
		m_log.info( "&D: " + value );
		return valueToSetting(value);
	}

	private boolean setCurrentSetting( final JRC_Context context, final JRC_ParameterDTRMode setting ) {
		return setCurValue( context, settingToValue(setting) );
	}
	
	protected boolean updateCurrentSetting( final JRC_Context context ) {
		final JRC_ParameterDTRMode setting = getCmdLineSetting();
		// An out-of-range command line value is refused here and leaves the stored value
		// unchanged.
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
	 * The default and delivery value is 0 while the factory value is 2; getFirstStartUpValue uses
	 * the delivery value because this parameter is stored by AT&W.
	 */
	public Integer getDefaultValue() {
		return new Integer(0);
	}
    public Integer getFactoryValue() {
    	return new Integer(2);
    }
    public Integer getDeliveryValue() {
    	return getDefaultValue();
    }	
}
