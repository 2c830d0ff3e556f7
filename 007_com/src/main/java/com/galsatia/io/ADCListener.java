package com.galsatia.io;

/**
 * This interface is used to pass ADC events to listeners that have been
 * registered at ADC
 */
public interface ADCListener {

	/**
	 * This method will be called by the system whenever new values of the ADC
	 * are available
	 * 
	 * {@link com.galsatia.io.ADC#getValue getValue()}
	 * 
	 * @param value
	 *            new values to report
	 * */
	public void adcValues(int[] value);

}
