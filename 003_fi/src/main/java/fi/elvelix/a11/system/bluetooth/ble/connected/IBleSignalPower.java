/*
 * Lists the transmit power levels as decimal strings in dB, from weakest to strongest.
 */
package fi.elvelix.a11.system.bluetooth.ble.connected;

public interface IBleSignalPower 
{
	/**
	 * The steps are uneven: 20 dB at the bottom, 4 dB in the middle and 1 dB at the top.
	 */
	public final static String SIG_POWER_1 = "-40";	/* -40 dB */
	public final static String SIG_POWER_2 = "-20";	/* -20 dB */
	public final static String SIG_POWER_3 = "-16";	/* -16 dB */
	public final static String SIG_POWER_4 = "-12";	/* -12 dB */
	public final static String SIG_POWER_5 = "-8";	/* -8 dB */
	public final static String SIG_POWER_6 = "-4";	/* -4 dB */
	public final static String SIG_POWER_7 = "0";	/* 0 dB */
	public final static String SIG_POWER_8 = "3";	/* +3 dB */
	public final static String SIG_POWER_9 = "4";	/* +4 dB */
}
