/*
 * Holds hardware configuration as static state: fixed identifiers for platforms, modems and
 * hardware variants, plus mutable detected-hardware values and GPIO pin numbers. The pin setters
 * overwrite the shared static pin fields in place, so whichever setter runs last decides the
 * values every reader sees. getModule maps the current GSM value to a module name. getDeviceName
 * maps the compile-time SUPPORTED_HW constant to a device name. createConnector builds the
 * connector implementation by reflection.
 */
package fi.elvelix.a1.system.utils;

public class Platform {
    public static final boolean GALSATIA = true;

    // Platform identifiers.
    public static final int UNKNOWN = 0;
    public static final int A1 = 1;
    public static final int A9 = 9;
    public static final int A11 = 11;
    public static final int NOT_AVAILABLE = -1;

    
    // GSM Modems IDs:
    public static final int TC65   = 1;
    public static final int TC65I  = 2;
    public static final int TC65IX = 3;
    public static final int EGS5   = 4;
	public static final int BGS5   = 5;
	public static final int EHS5   = 6;
    public static final int ELS61 = 7;

    // Hardware variations:
    public static final int SUPPORTED_HW_NEX = 2;
    /**
     * Shares the value 2 with SUPPORTED_HW_NEX, so getDeviceName has a single case for both and
     * reports "A9NEX-TRIX".
     */
    public static final int SUPPORTED_HW_TRIX = 2;
    public static final int SUPPORTED_HW_A1 = 1;
    public static final int SUPPORTED_HW_A11 = 4;
    /**
     * Compile-time constant equal to SUPPORTED_HW_A11 (4), so getDeviceName always returns "A11"
     * as the code stands.
     */
    public static final int SUPPORTED_HW = SUPPORTED_HW_A11;
    
    // Detected Hardware settings:
    public static int HW        = -1;
    /**
     * Starts at -1, which matches no case in getModule, so getModule returns null until GSM is
     * assigned.
     */
    public static int GSM       = -1;

    // GPIO pins:
    public static int PIN_APPL_RUNNING   = 0;
    public static int PIN_WD_CPU         = 2;
    public static int PIN_WD_MODEM       = 3;
    public static int PIN_EVENT_INT      = 4;
                                         // 5 is a9/a10 power off request
    public static int PIN_COPROCESSOR_RESET = 7;
    public static int PIN_CHARGER_CONTROL = 6;

    // GPIO pins cont.:
    public static int PIN_ASC0_CONTROL              = -1;
    /**
     * These stay -1 unless setA11Pins runs, because setA9NEXPins never assigns them.
     */
    public static int PIN_WLAN_BOOTMODE_ENABLE      = -1;
    public static int PIN_WLAN_PROGRAM_MODE_ENABLE  = -1;
    public static int PIN_WLAN_ENABLE               = -1;
    public static int PIN_WLAN_RESET                = -1;

    public static int RESET_PIN_ACTIVE		=1; //if 0 then inverted

    public static boolean ELS61_REL2 = false;
    
    /**
     * Overwrites only the pins it lists. The WLAN pins keep their previous values, so calling this
     * after setA11Pins leaves the A11 WLAN numbers in place.
     */
    public static void setA9NEXPins() {
    	
    	PIN_APPL_RUNNING   = 23; // Power off 0-23
        PIN_WD_CPU         = 7;  // MIO_GPIO7 28
        PIN_WD_MODEM       = 1;  // MIO_GPIO1 38
        PIN_EVENT_INT      = 6;  // MIO_GPIO6 48 5 is a9/a10 power off request
        PIN_COPROCESSOR_RESET = 3; // MIO_GPIO3 51
        PIN_CHARGER_CONTROL = -1;
                                             // XCLK to A9 (Xmit?) // MIO_GPIO0
                                             // XBOOT from A9 (Receive?) // MIO_GPIO2
        PIN_ASC0_CONTROL              = -1; // MIO_GPIO5 53
        RESET_PIN_ACTIVE=1;
    }
    public static void setA9TRIXPins() {
       	setA9NEXPins();
    }
    
    public static void setA11Pins() {
    	
        PIN_ASC0_CONTROL              = 5;
        PIN_WLAN_PROGRAM_MODE_ENABLE  = 0;
        PIN_WLAN_BOOTMODE_ENABLE      = 1;
        PIN_WLAN_ENABLE               = 2;
        PIN_WLAN_RESET                = 7;
    	PIN_APPL_RUNNING   = -1; // Power off 0-23
        PIN_WD_CPU         = -1;  // MIO_GPIO7 28
        PIN_WD_MODEM       = -1;  // MIO_GPIO1 38
        PIN_EVENT_INT      = 6;  // MIO_GPIO6 48 5 is a9/a10 power off request
        PIN_COPROCESSOR_RESET = 3; // MIO_GPIO3 51
        PIN_CHARGER_CONTROL = -1;
        RESET_PIN_ACTIVE=1;
    }
    

    /**
     * Instantiates the connector class by name through reflection. Any failure to load,
     * instantiate or cast is swallowed and null is returned, so callers must check for null.
     */
    public static final IConnector createConnector() {
        IConnector c = null;
        String connImpl;
        
            connImpl = "fi.elvelix.a1.system.utils.ConnectorJava";
        
        try {
            c = (IConnector) Class.forName(connImpl).newInstance();
        } catch (Exception e) { /* ignore */ }
        return c;
    }

	/**
	 * Returns the name of the module
	 */
	public static String getModule() {
		switch (GSM) {
		case TC65  : return "TC65";
		case TC65I : return "TC65i";
		case TC65IX: return "TC65i-X";
		case BGS5   : return "BGS5";
		case EHS5   : return "EHS5";
		case ELS61  : return "ELS61";
		default    : return null;
		}
	}

	/**
	 * Returns the name of the device/platform
	 */
	public static String getDeviceName() {
		switch (SUPPORTED_HW) {
		case SUPPORTED_HW_A1    : return "A1";
		case SUPPORTED_HW_NEX   : return "A9NEX-TRIX";
		case SUPPORTED_HW_A11   : return "A11";
		default    : return null;
		}
	}
}
