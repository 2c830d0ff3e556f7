package fi.elvelix.cop.cache;

/**
 * Base implementation for a single Cop command or response frame.
 * The concrete implementations of the classes are typically either a single command
 * or a single response and they contain the framing logic for a specific data commands.
 *
 * The methods defined in this class provide a generic way for the Cop driver
 * to access the needed infomation and unify the handling.
 *
 *
 * @see                     CopDriver
 * @see                     #buildPayload
 *
 */
public abstract class CopMessage implements CopMessageHeader {

    /**
     * Constructor with default Group, Code and Flags values.
     *
     * @param groupCode        <b>Group</b> in high byte and <b>Code</b> in low byte
     * @param flags            Default <b>Flags</b> values
     */
    public CopMessage(final int groupCode, final int flags) {
        // Example: 1025 is 0x0401, so getGroup returns 4 and getCode returns 1.
        headerWord = groupCode;
        this.flags = flags;
    }

    /**
     * Shared zero-length payload for messages that send no data.
     */
    public static final byte[] EMPTY = new byte[0];

    /** Status value by which the driver recognizes a COP message */
    public final int getType() { return -2; }


    /**
     * Store the payload for the frame.
     *
     * @param  data
     */
    public final void setBuffer( final byte[] data ) {
        // Passing null makes the next getBuffer call rebuild the payload.
        payload = data;
    }

    /**
     * Return the payload for the frame, building it on first use.
     *
     * @see                  CopDriver
     * @see                  CopDriver#sendCommand
     *
     * @return               payload data
     */
    public final byte[] getBuffer() {
        // The payload is cached. Subclass setters null it so that a changed setting is rebuilt.
        if( payload == null ) payload = buildPayload();
        return payload;
    }

    /**
     * start must not exceed the buffer length. Example: a 10-byte buffer with start 4 and max 8
     * gives 6 bytes.
     */
    public final byte[] getBytes( final int start, final int max ) {
        final byte[] buffer = getBuffer();
        final int count = Math.min( max, buffer.length - start );
        final byte[] bytes = new byte[count];
        System.arraycopy( buffer, start, bytes, 0, count );
        return bytes;
    }
    /**
     * Public so subclasses can clear it when their settings change.
     */
    public byte[] payload;

    /**
     * Abstract method which should return the payload data for the Frame.
     *
     * @return               payload data
     */
    protected abstract byte[] buildPayload();

    /**
     * Return the Group value.
     * The Group value schemes are defined in the COP protocol specifications.
     *
     * @return       the Group value
     */
    public final int getGroup() { return headerWord >> 8 & 0xff; }

    /**
     * Return the Code value.
     * The Code value schemes are defined in the COP protocol specifications.
     *
     * @return       the Code value
     */
    public final int getCode() { return headerWord & 0xff; }

    /**
     * Return the current Flags value
     *
     * @return       the current Flags value
     */
    public final int getFlags() { return flags; }

    private int headerWord;
    private int flags;
}
