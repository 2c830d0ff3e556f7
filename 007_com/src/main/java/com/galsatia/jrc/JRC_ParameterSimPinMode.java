package com.galsatia.jrc;

/**
 * The Class {@code JRC_ParameterSimPinMode}.
 */
public final class JRC_ParameterSimPinMode extends JRC_ParameterNumeric
{
	/**
	 * Each parameter maps to exactly one database entry; this tag is the key read and written by
	 * getCurValue and setCurValue.
	 */
	private static final String m_pdbParamTag = "^SOS.simPinRequired";	// Mapped by 1 Parameter->1 PDB Value
																							// Null means no range check is performed 
	private static final JRC_RangeListNumeric m_rangeListNumeric = null; 								

	/**
	 * Creates a new instance of this parameter.
	 * No range check is performed. This parameter is optional.
	 */
	public JRC_ParameterSimPinMode() {
		// The single instance has no range list, so any integer can be stored.
		super( m_pdbParamTag , Integer.MIN_VALUE , m_rangeListNumeric );
	}

	public JRC_FinalResultCode valueToSetting( final int value ) {
		JRC_FinalResultCode response;
		
		if( value == -1 )
			response = JRC_ResultCode.OK;
		else {
			response = JRC_CmeError.getCmeError( value );
			// Unknown codes fall back to CME_UNKNOWN so callers never receive null.
			if( response == null ) {
				new JRC_DevAssert().fail( "unknown CME error value = " + value );
				response = JRC_CmeError.CME_UNKNOWN;
			}
		}
		return response;
	}

	/**
	 * @param context
	 * 		the context to get the parameter for.
	 * @return OK for the value -1, otherwise the CME error of the stored value.
	 */
	public JRC_FinalResultCode getCurrentSetting( final JRC_Context context  ) {
		return valueToSetting(getCurValue(context));
	}

	public boolean isOptional() {
		return true;
	}
	public Integer getDefaultValue() {
		return new Integer(0);
	}
    public Integer getFactoryValue() {
    	return new Integer(0);
    }
	public Integer getPowerupValue() {
		return new Integer(0);
	}
	public Integer getDeliveryValue() {
		return new Integer(0);
	}
}
