/*
 * Byte frame for COP commands: byte 0 holds the command code and byte 1 a parameter. parseResponse
 * swaps in the reply buffer and writes the stored code back into byte 0, but only when a nonzero
 * code was recorded at construction. The static fields hold protocol values shared by all packets.
 */
package fi.elvelix.cop;

public class Packet implements Frame {
    public volatile byte[] buf;
    private int code;
    public static int protocolVersion;
    public static int spiVersion;
    public static int copFeatures;

    static {
        // names of the COP ports, not used
        final String[] portNames = new String[] { "CAN", "DIGI-TACHO", "N/A", "N/A", "CAN SEND", "ACC", "COM1", "GLONASS", "TACHO-RDL", "FMS", "RA-HB", "N/A", "TRIP-REJ", "A9-COM2", "A9-KLINE" };
        protocolVersion = 1;
        Packet.spiVersion = 0;
    }

    /**
     * code is recorded so parseResponse can restore it after swapping in a reply.
     */
    public Packet(final int code, final int size) {
        this.setBuffer(new byte[size]);
        this.code = code;
        this.setCode(code);
    }

    /**
     * Leaves code at 0, so parseResponse keeps the original buffer and ignores replies.
     */
    public Packet(final int size) {
        this.setBuffer(new byte[size]);
    }

    /**
     * The code is taken from the buffer's first byte, read as 0 to 255.
     */
    public Packet(final byte[] buf, final boolean b) {
        this.setBuffer(buf);
        this.code = (buf[0] & 0xFF);
    }

    public Packet() {
    }

    public final byte[] getBuffer() {
        return this.buf;
    }

    public final void setBuffer(final byte[] buf) {
        // Buffers must be 2 to 1024 bytes long, so byte 0 and byte 1 always exist.
        if (buf.length < 2 || buf.length > 1024) {
            throw new IllegalArgumentException(new StringBuffer("buf size:").append(buf.length).toString());
        }
        this.buf = buf;
    }

    public final void setCode(final int n) {
        this.buf[0] = (byte)n;
    }

    public final int getType() {
        return this.buf[0] & 0xFF;
    }

    public final void setParam(final int n, final int n2) {
        this.buf[1] = (byte)n2;
    }

    public void parseResponse(final byte[] buf) {
        if (this.code != 0) {
            this.buf = buf;
            this.setCode(this.code);
        }
    }



    /**
     * Copies max bytes starting at start, and that range must lie inside buf.
     */
    public final byte[] getBytes(final int start, final int max) {
        final byte[] bytes = new byte[max];
        System.arraycopy(this.buf, start, bytes, 0, max);
        return bytes;
    }

    /**
     * Reads four bytes big-endian starting at index n, and the result is never negative. Example:
     * bytes 00 01 02 03 give 0x00010203, which is 66051.
     */
    public static long readValue(final int n, final byte[] array) {
        long n2 = 0L;
        final int n3 = n + 3;
        for (int i = n; i < n3; ++i) {
            n2 = (n2 + (array[i] & 0xFF) << 8);
        }
        return n2 + (array[n3] & 0xFF);
    }

    public final boolean sameBytes(final byte[] array, final byte[] array2) {
        if (array == null || array2 == null || array.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

}
