package com.galsatia.jrc;

/**
 * Value of pdb variable <b>^SOS.airplaneMode</b>
 *
 */

public final class JRC_ParameterAirplaneMode extends JRC_ParameterNumeric
	{
	/**
	 * pdb name 
	 */
	private static final String m_pdbParamTag = "^SOS.airplaneMode";
	
	/**
	 * Valid Range of Values
	 */
	private static final JRC_RangeListNumeric m_rangeListNumeric = new JRC_RangeListNumeric( new JRC_RangeNumeric[]{
		JRC_RangeNumeric.Range_0_1,
		} );


	/**
	 * Constructor
	 */
	public JRC_ParameterAirplaneMode()
		{
		// Integer.MIN_VALUE is the constant value that also marks out-of-range settings in the
		// sibling parameter classes. The only valid value range is 0 to 1.
		super( m_pdbParamTag, Integer.MIN_VALUE, m_rangeListNumeric );
		}
	
	/**
	 * Checks if this parameter is optional.
	 * @return true, this parameter is optional
	 */
	public boolean isOptional()
	  {
	  return true;
	  }

	/**
	 * @return Default ^SOS.airplaneMode value
	 */
	public Integer getDefaultValue()
		{
		return new Integer( 0 );
		}

	/**
	 * @return Factory ^SOS.airplaneMode value
	 */
	public Integer getFactoryValue()
		{
		return new Integer( 0 );
		}

	/**
	 * @return Powerup ^SOS.airplaneMode value
	 */
	public Integer getPowerupValue()
		{
		return new Integer( 0 );
		}
	
	public Integer getDeliveryValue()
		{
		return new Integer( 0 );
		}
	}
