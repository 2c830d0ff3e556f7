package fi.elvelix.a1.system.utils;

import com.galsatia.io.ADC;

/**
 * ADC wrapper for Galsatia modules.
 *
 */
public class GalsatiaAdcWrap
{
	private ADC m_adc;

	/**
	 * Creates adc -connection 
	 * @param adv_pin ADC -id.
	 * @param mode ADC mode.
	 */
	public GalsatiaAdcWrap(int adv_pin, int mode)
	{
		try
		{
			// If creating the ADC fails, the error is only printed and m_adc stays null, so
			// getValue will throw.
			m_adc = new ADC(adv_pin, mode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * returns value of adc
	 */
	public float getValue()throws Exception
	{
		return m_adc.getValue();
	}
	
}
