package com.galsatia.jrc;

/**
 * This class implements the interface such that the urc Extended with callback 
 * methods. All urcs which have to implement methods for URC callbacks have to extend this class.
 */
public abstract class JRC_Urc_Extended_Cb extends JRC_Urc_Extended
{

	
	/**
	 * Public constructor
	 * @param name name of the urc
	 * @param bufferPolicy buffer policy of the urc
	 * @param nonIdlePolicy non-idle policy of the urc
	 */
	public JRC_Urc_Extended_Cb(String name, int bufferPolicy, int nonIdlePolicy)
	{
		super(name, bufferPolicy, nonIdlePolicy);
	}

	/**
	 * methode for callback for the urc
	 * @param context valid context
	 * @param msg message
	 * 
	 */
	public abstract void doAction(JRC_Context context, String msg);
	
	
	/**
	 * enables the URC callback, see JRC_UrcCallbackPolicy.CB_NORMAL
	 * @param mode callback mode
	 */
	public void enableUrcCbMode(int mode)
	{
		// Only JRC_UrcCallbackPolicy.CB_NORMAL is accepted; any other mode throws
		// IllegalArgumentException.
		enableUrcCb(mode);	
	}
	
	/**
	 * disables the URC callback
	 */
	public void disableUrcCbMode()
	{
		disableUrcCb();
	}
	
}
