package fi.elvelix.sysw;

/**
 * Definition of the special flags used internally.
 */
public final class SyswStateFlags {
    /** Pre-defined ON value. */
    public static final Integer ON_VALUE = new Integer(1);
    /** Pre-defined OFF value. */
    public static final Integer OFF_VALUE = new Integer(0);
    /** Pre-defined DEFAULT ON -state, same as {@link #ON_VALUE}. */
    public static final Integer DEFAULT_ON = ON_VALUE;
    /** Pre-defined DEFAULT OFF -state, same as {@link #OFF_VALUE}. */
    public static final Integer DEFAULT_OFF = OFF_VALUE;
}
