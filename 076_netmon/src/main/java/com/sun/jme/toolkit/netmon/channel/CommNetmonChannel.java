/*
 * Monitors a serial port connection whose url carries ';'-separated settings after the port part.
 * The constructors parse those settings into fields with defaults. The values then travel three
 * ways: copy puts them into each snapshot, getStaticData packs them into a flag word plus baud
 * rate, and writeExternal and readExternal append them to the serialized form. Flushing is turned
 * off, so every write is sent at once as a snapshot.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CommNetmonChannel extends AbstractNetmonChannel {
    static final long serialVersionUID = -5095598466390778187L;

    public static final int DEFAULT_BAUD_RATE = 19200;
    /**
     * Parity codes fit in two bits, the width readExternal extracts.
     */
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD  = 1;
    public static final int PARITY_EVEN = 2;

    private static final String BAUD_RATE_IS       = "baudrate=";
    private static final String BITS_PER_CHAR_IS   = "bitsperchar=";
    private static final String STOP_BITS_IS       = "stopbits=";
    private static final String PARITY_IS          = "parity=";
    private static final String BLOCKING_IS        = "blocking=";
    private static final String CTS_AUTO_IS        = "autocts=";
    private static final String RTS_AUTO_IS        = "autorts=";

    /**
     * bitsPerChar8 false means 7 bits and stopBits1 false means 2 stop bits, as parseUrl sets
     * them.
     */
    private int     baudRate;
    private boolean bitsPerChar8;
    private boolean stopBits1;
    private int     parity;
    private boolean blocking;
    private boolean autoCts;
    private boolean autoRts;


    /**
     * Used by clone and deserialization; settings stay zero or false until copy or readExternal
     * fills them.
     */
    public CommNetmonChannel() {
        setFlushing(false);
    }

    /**
     * Keeps the full url, settings included, as the channel url.
     */
    public CommNetmonChannel(String url, long groupid) {
        super(url, groupid);
        setFlushing(false);
        parseUrl(url);
    }

    public CommNetmonChannel(String url, long groupid, int bufferSize) {
        // Stores only the part before the first ';' as the url but parses settings from the whole
        // string; for example, 'comm:com0;baudrate=9600' is stored as 'comm:com0'.
        super(url.indexOf(';') == -1 ? url : url.substring(0, url.indexOf(';')), groupid, bufferSize);
        setFlushing(false);
        parseUrl(url);
    }

    /**
     * Resets every setting to its default, then scans the lowercased parts after the first ';',
     * skipping index 0, which is the port part. Each recognised key changes its setting only for
     * its accepted values, so 'bitsperchar=9' still means 8 bits. Unknown keys are ignored.
     * Example: 'COMM:COM0;BaudRate=9600;parity=odd' gives baud 9600, odd parity and defaults for
     * the rest.
     */
    private void parseUrl(String url) {
        final String lc = url.toLowerCase();
        baudRate      = DEFAULT_BAUD_RATE;
        bitsPerChar8  = true;
        stopBits1     = true;
        parity        = PARITY_NONE;
        blocking      = true;
        autoCts       = true;
        autoRts       = true;
        String[] params = lc.split(";");
        for(int i=1; i<params.length; i++) {
            String p = params[i];
            if (p.startsWith(BAUD_RATE_IS)) {
                try {
                    baudRate = Integer.parseInt(p.substring(BAUD_RATE_IS.length()));
                } catch (NumberFormatException nfe) {
                    baudRate = DEFAULT_BAUD_RATE;
                }
            } else if (p.startsWith(BITS_PER_CHAR_IS)) {
                String s = p.substring(BITS_PER_CHAR_IS.length());
                if ("7".equals(s)) {
                    bitsPerChar8 = false;
                }
            } else if (p.startsWith(STOP_BITS_IS)) {
                String s = p.substring(STOP_BITS_IS.length());
                if ("2".equals(s)) {
                    stopBits1 = false;
                }
            } else if (p.startsWith(PARITY_IS)) {
                String s = p.substring(PARITY_IS.length());
                if ("odd".equals(s)) {
                    parity = PARITY_ODD;
                } else if ("even".equals(s)) {
                    parity = PARITY_EVEN;
                }
            } else if (p.startsWith(BLOCKING_IS)) {
                String s = p.substring(BLOCKING_IS.length());
                if ("off".equals(s)) {
                    blocking = false;
                }
            } else if (p.startsWith(CTS_AUTO_IS)) {
                String s = p.substring(CTS_AUTO_IS.length());
                if ("off".equals(s)) {
                    autoCts = false;
                }
            } else if (p.startsWith(RTS_AUTO_IS)) {
                String s = p.substring(RTS_AUTO_IS.length());
                if ("off".equals(s)) {
                    autoRts = false;
                }
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CommNetmonChannel copy = new CommNetmonChannel();
        this.copy(copy);
        return copy;
    }

    /**
     * Adds the serial settings to the base copy, but only when the target is also a
     * CommNetmonChannel.
     */
    protected void copy(NetmonChannel copy) {
        super.copy(copy);
        if (copy instanceof CommNetmonChannel) {
            CommNetmonChannel cnc = (CommNetmonChannel) copy;
            cnc.baudRate      = this.baudRate;
            cnc.bitsPerChar8  = this.bitsPerChar8;
            cnc.stopBits1     = this.stopBits1;
            cnc.parity        = this.parity;
            cnc.blocking      = this.blocking;
            cnc.autoCts       = this.autoCts;
            cnc.autoRts       = this.autoRts;
        }
    }

    public String getProtocol() {
        return "comm";
    }

    /**
     * Changes only the field; the url string keeps whatever baud it was parsed from.
     */
    public void setBaudRate(int br) {
        baudRate = br;
    }

    /**
     * Packs the settings into bits: 1 for eight-bit chars, 2 for one stop bit, bits 2-3 for
     * parity, 0x10 for blocking, 0x20 for auto CTS and 0x40 for auto RTS. The defaults give
     * 1|2|0x10|0x20|0x40 = 0x73; even parity adds 2<<2 = 8, giving 0x7B.
     */
    private int getFlags() {
        return (bitsPerChar8 ? 1 : 0)
                | (stopBits1 ? 2 : 0)
                | (parity << 2)
                | (blocking ? 0x10 : 0)
                | (autoCts ? 0x20 : 0)
                | (autoRts ? 0x40 : 0);
    }

    /**
     * Eight big-endian bytes as DataOutputStream writes them: the flag word, then the baud rate.
     * For example, the defaults give 00 00 00 73 00 00 4B 00.
     */
    public byte[] getStaticData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
        final int flags = getFlags();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(flags);
            dos.writeInt(baudRate);
            dos.flush();
        } catch (IOException ioe) {
            return new byte[0];
        }
        return baos.toByteArray();
    }

    /**
     * Appends flags and baud after the base fields; readExternal reads them back in the same
     * order.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(getFlags());
        out.writeInt(baudRate);
        out.flush();
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        final int flags = in.readInt();
        baudRate  = in.readInt();
        // Unpacks with the bit positions getFlags uses. Parity takes two bits, so values 0 to 3
        // can appear, though only 0 to 2 are defined.
        bitsPerChar8 = 0 != (flags & 1);
        stopBits1    = 0 != (flags & 2);
        parity       = (flags >> 2) & 3;
        blocking     = 0 != (flags & 0x10);
        autoCts      = 0 != (flags & 0x20);
        autoRts      = 0 != (flags & 0x40);
    }
}
