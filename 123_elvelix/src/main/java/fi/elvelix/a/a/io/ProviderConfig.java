package fi.elvelix.a.a.io;

import fi.elvelix.a1.system.utils.IConnector;

/**
 * Platform configuration: hardware, module and pin assignment
 */
public final class ProviderConfig
{
    /**
     * A value of -1 marks a value as unassigned in the current assignment.
     */
    public static int hw = -1;
        
    public static int gsm = -1;

    public static int pinApplRunning = 0;

    public static int pinWdCpu = 2;
    
    public static int pinWdModem = 3;

    public static int pinEventInt = 4;
    
    public static int pinCoprocessorReset = 7;

    public static int pinChargerControl = 6;

    public static int pinAsc0Control = -1;

    public static int pinWlanBootmodeEnable = -1;

    public static int pinWlanEnable = -1;

    public static int pinWlanReset = -1;

    public static int resetPinActive = 1;
    
    public static boolean els61Rel2 = false;
    
    /**
     * Switches to the A11 pin assignment.
     */
    public static void setA11Pins()
    {
        // This swaps every pin to the A11 layout, and pins used only by the default
        // layout become -1; nothing switches back.
        pinAsc0Control = 5;
        pinWlanBootmodeEnable = 1;
        pinWlanEnable = 2;
        pinWlanReset = 7;
        pinApplRunning = -1;
        pinWdCpu = -1;
        pinWdModem = -1;
        pinEventInt = 6;
        pinCoprocessorReset = 3;
        pinChargerControl = -1;
        resetPinActive = 1;
    }
    
    /**
     * Creates the connection source implementation by reflection.
     * @return The newly created source, or null if that fails
     */
    public static final IConnector createInstance()
    {
        IConnector source = null;
        
        try
        {
            // Any failure, including a missing class or a wrong type, is swallowed and gives null.
            source = (IConnector) Class.forName("fi.elvelix.a.a.h.c").newInstance();
        }
        catch (Exception ex)
        {
        }
        
        return source;
    }
}
