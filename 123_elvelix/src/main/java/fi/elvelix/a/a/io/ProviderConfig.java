package fi.elvelix.a.a.io;

import fi.elvelix.a1.system.utils.IConnector;

/**
 * Code configuration
 */
public final class ProviderConfig
{
    /**
     * A value of -1 marks a code as unassigned in the current assignment.
     */
    public static int idleCode = -1;
        
    public static int errorCode = -1;

    public static int nullCode = 0;

    public static int startCode = 2;
    
    public static int endCode = 3;

    public static int fillCode = 4;
    
    public static int maxCode = 7;

    public static int minCode = 6;

    public static int lowCode = -1;

    public static int highCode = -1;

    public static int altCode = -1;

    public static int tailCode = -1;

    public static int version = 1;
    
    public static boolean enabled = false;
    
    /**
     * Switches to the alternative code assignment.
     */
    public static void resetCodes()
    {
        // This swaps every code to the alternative layout, and codes used only by the default
        // layout become -1; nothing switches back.
        lowCode = 5;
        highCode = 1;
        altCode = 2;
        tailCode = 7;
        nullCode = -1;
        startCode = -1;
        endCode = -1;
        fillCode = 6;
        maxCode = 3;
        minCode = -1;
        version = 1;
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
