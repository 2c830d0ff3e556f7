/*
 * Wraps hardware PWM channels in native methods that take a channel index and return int status
 * codes. Public static constants name channels, statuses, frequency codes and states, and each
 * constructor first checks the "com.galsatia.uta *" permission.
 */
package com.galsatia.uta.cwm;

import com.sun.j2me.security.AccessController;
import com.sun.midp.security.SecurityToken;

public class cwm_pwm  {

	/**
	 * Valid channels are 0 and 1; CWM_PWM_CHANNEL_LAST, 2, marks the end.
	 */
	public static int CWM_PWM_CHANNEL_1 = 0;
	public static int CWM_PWM_CHANNEL_2 = 1;
	public static int CWM_PWM_CHANNEL_LAST = 2;
	
	/**
	 * CWM_PWM_OK is zero and every error code is negative.
	 */
	public static int CWM_PWM_ERROR_CANNOT_OPEN_HW_DRV=-6;
	public static int CWM_PWM_ERROR_WRONG_PARAMETER=-5;
	public static int CWM_PWM_ERROR_DRIVER_NOT_OPEN=-4;
	public static int CWM_PWM_ERROR_PIN_RESERVED=-3;
	public static int CWM_PWM_ERROR_ALREADY_OPENED=-2;
	public static int CWM_PWM_ERROR=-1;
	public static int CWM_PWM_OK=0;
		
	/**
	 * Codes 0 to 5 fit the byte frequency parameter of CwmPwmStart.
	 */
	public static int CWM_PWM_FREQ_400_HZ=0;
	public static int CWM_PWM_FREQ_1000_HZ=1;
	public static int CWM_PWM_FREQ_8125_HZ=2;
	public static int CWM_PWM_FREQ_16250_HZ=3;
	public static int CWM_PWM_FREQ_32500_HZ=4;
	public static int CWM_PWM_FREQ_65000_HZ=5;
	public static int CWM_PWM_FREQ_LAST=6;

	
	public static int CWM_PWM_STATE_CLOSED=0;
	public static int CWM_PWM_STATE_OPENED=1;
	public static int CWM_PWM_STATE_RUNNING=2;
	public static int CWM_PWM_STATE_LAST=3;
	
	public cwm_pwm () {
		AccessController.checkPermission("com.galsatia.uta *");
	}

	/**
	 * Checks the same permission against the supplied token rather than the calling context.
	 */
	public cwm_pwm(SecurityToken mhToken) {
		mhToken.checkIfPermissionAllowed("com.galsatia.uta *");

	}


	public native int CwmPwmOpen (int channel);
	
	public native int CwmPwmClose (int channel);
	
	
	public native int CwmPwmGetInfo (int channel, byte[] maxclock,int[] triggerfreq,int[] triggerbase);
	
	public native int CwmPwmStart (int channel, byte frequency, int value);
	public native int CwmPwmStartEx (int channel, double frequency, int value);
	
	public native int CwmPwmStop (int channel);

}
