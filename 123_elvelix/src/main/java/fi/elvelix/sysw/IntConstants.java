/*
 * Holds shared Integer flags where ON is 1, OFF is 0, and defaults alias them.
 */
package fi.elvelix.sysw;

public final class IntConstants
{
    public static final Integer ON          = new Integer( 1 );
    public static final Integer OFF         = new Integer( 0 );
    public static final Integer DEFAULT_ON  = ON;
    public static final Integer DEFAULT_OFF = OFF;
}
