/*
 * Keeps the modem model code and the GPIO pin numbers as mutable static fields that the whole
 * program shares, starting from the defaults given here. setA9NEXPins and setA11Pins each
 * overwrite a group of pins. setA9NEXPins leaves the three WLAN pins untouched, so calling it
 * after setA11Pins keeps the A11 WLAN values. getModelName maps the current model code to a name.
 */
package fi.elvelix.file.store;

import fi.elvelix.a1.system.utils.IConnector;

/**
 * Holds the modem model code and GPIO pin numbers as static globals; the pin-map methods overwrite
 * several of them at once.
 */
public final class ModemConfig {

	/**
	 * Loads the connector by reflection. Any failure is swallowed and the caller gets null, such
	 * as a missing class, a missing public no-argument constructor or a class that is not an
	 * IConnector.
	 */
	public static final IConnector createDriver(){
		IConnector opener = null;
		try{
			opener = (IConnector)Class.forName("fi.elvelix.a1.a.h.c").newInstance();
		}catch(Exception e){}
		return opener;
	}
	public static String getVersion() {
		return "A11";
	}

	public static int modelCodeA = -1; 
	public static int modelCode = -1; 

	
	public static String getModelName() {
		// Code 4 and the default -1 have no case and yield null.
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
	
	public static int PIN_APPL_RUNNING = 0;
	public static int PIN_WD_CPU = 2;
	public static int PIN_WD_MODEM = 3;
	public static int PIN_EVENT_INT = 4;
	public static int PIN_COPROCESSOR_RESET = 7;
	public static int PIN_CHARGER_CONTROL = 6;
	public static int PIN_ASC0_CONTROL = -1;

	public static int PIN_WLAN_BOOTMODE_ENABLE = -1;
	public static int PIN_WLAN_ENABLE = -1;
	public static int PIN_WLAN_RESET = -1;
	/**
	 * Keeps the current WLAN pins.
	 */
	public static void setA9NEXPins(){
		PIN_APPL_RUNNING = 23;
		PIN_WD_CPU = 7;
		PIN_WD_MODEM = 1;
		PIN_EVENT_INT = 6;
		PIN_COPROCESSOR_RESET = 3;
		PIN_CHARGER_CONTROL = -1;
		PIN_ASC0_CONTROL = -1;
		RESET_PIN_ACTIVE = 1;
	}
	
	
	/**
	 * Marks the application-running and watchdog pins absent with -1.
	 */
	public static void setA11Pins(){
		PIN_ASC0_CONTROL = 5;
		PIN_WLAN_BOOTMODE_ENABLE = 1;
		PIN_WLAN_ENABLE = 2;
		PIN_WLAN_RESET = 7;
		PIN_APPL_RUNNING = -1;
		PIN_WD_CPU = -1;
		PIN_WD_MODEM = -1;
		// Both layouts use the same event-interrupt and coprocessor-reset numbers.
		PIN_EVENT_INT = 6;
		PIN_COPROCESSOR_RESET = 3;
		PIN_CHARGER_CONTROL = -1;	
		RESET_PIN_ACTIVE = 1;
	}
	/**
	 * Both pin-map methods set this to 1, the same as its default.
	 */
	public static int RESET_PIN_ACTIVE = 1;
}
