package fi.elvelix.file.store;

import fi.elvelix.a1.system.utils.IConnector;

/**
 * Holds the modem model code and mode settings as static globals; the profile methods overwrite
 * several of them at once.
 */
public final class ModemConfig {

	public static final IConnector createDriver(){
		IConnector opener = null;
		try{
			// The driver is loaded by name so that it is only referenced at run time; any failure
			// returns null.
			opener = (IConnector)Class.forName("fi.elvelix.a1.a.h.c").newInstance();
		}catch(Exception e){}
		return opener;
	}
	public static String getVersion() {
		return "A11";
	}

	public static int modelCodeA = -1; 
	/**
	 * -1 means unset; getModelName returns null for it and for code 4.
	 */
	public static int modelCode = -1; 

	
	public static String getModelName() {
		switch (modelCode) {
		case 1:
			return "TC65";
		case 2:
			return "TC65i";
		case 3:
			return "TC65i-X";
		case 5:
			return "BGS5";
		case 6:
			return "EHS5";
		case 7:
			return "ELS61";
		}
		return null;
	}
	
	public static int gprsClass = 0;
	public static int dataMode = 2;
	public static int smsMode = 3;
	public static int audioMode = 4;
	public static int sleepMode = 7;
	public static int ringMode = 6;
	public static int pinMode = -1;

	public static int simMode = -1;
	public static int ledMode = -1;
	public static int chargeMode = -1;
	/**
	 * Profile A keeps the current pin, sim, led and charge modes.
	 */
	public static void configureProfileA(){
		gprsClass = 23;
		dataMode = 7;
		smsMode = 1;
		audioMode = 6;
		sleepMode = 3;
		ringMode = -1;
		pinMode = -1;
		verbose = 1;
	}
	
	
	/**
	 * Profile B disables gprs, data and sms modes with -1.
	 */
	public static void configureProfileB(){
		pinMode = 5;
		simMode = 1;
		ledMode = 2;
		chargeMode = 7;
		gprsClass = -1;
		dataMode = -1;
		smsMode = -1;
		audioMode = 6;
		sleepMode = 3;
		ringMode = -1;	
		verbose = 1;
	}
	public static int verbose = 1;
}
