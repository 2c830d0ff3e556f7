/*
 * Monitor channel for socket connections, adding an integer mode and a map from byte option keys
 * to integer values. The channel is non-flushing from construction. Mode and options take part in
 * equals, hashCode, copy and externalization. getStaticData exports only the options, as a count
 * followed by key and value pairs.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SocketNetmonChannel extends AbstractNetmonChannel {

    static final long serialVersionUID = -7286384846381882247L;
    protected int mode;
    /**
     * getOption returns null for a key never set, and setOption replaces an existing value.
     */
    protected Map<Byte, Integer> options = new HashMap();

    public SocketNetmonChannel() {
        setFlushing(false);
    }

    public SocketNetmonChannel(String logname, long use_color_stream) {
        super(logname, use_color_stream);
        setFlushing(false);
    }

    public SocketNetmonChannel(String logname, long use_color_stream,
            int simulationPort) {
        super(logname, use_color_stream, simulationPort);
        setFlushing(false);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Integer getOption(byte key) {
        return options.get(key);
    }

    public void setOption(byte key, int value) {
        options.put(key, value);
    }

    public byte[] getStaticData() {
        try {
            // The initial size allows 1 key byte plus 4 value bytes per option and 4 bytes for the
            // count, so 3 options give 19. ObjectOutputStream also writes its stream header, so
            // the buffer may still grow.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(options.size() * 5 + 4);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeInt(options.size());
            for (Map.Entry<Byte, Integer> entry : options.entrySet()) {
                oos.writeByte(entry.getKey());
                oos.writeInt(entry.getValue());
            }
            // ObjectOutputStream buffers primitive data in blocks, so without this flush
            // toByteArray could miss the option bytes.
            oos.flush();
            return baos.toByteArray();
        } catch (IOException ioe) {
            return new byte[0];
        }
    }

    /**
     * Equal only when base equality holds and the mode, option count and every option value match.
     * Values compare as ints, not by Integer identity.
     */
    public boolean equals(Object o) {
        SocketNetmonChannel b = (SocketNetmonChannel) o;
        boolean aux = super.equals(o);
        if (!aux || (getMode() != b.getMode()) ||
                (options.size() != b.options.size())) {
            return false;
        }
        for (Map.Entry<Byte, Integer> e : options.entrySet()) {
            if (b.getOption(e.getKey()).intValue() != e.getValue().intValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds in the mode and the options map's hash with multiplier 23. For example, mode 1 with no
     * options gives 23*7+1 = 162, then 23*162+0 = 3726.
     */
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + this.mode;
        hash = 23 * hash + (this.options != null ? this.options.hashCode() : 0);
        return hash;
    }

    /**
     * b must be a SocketNetmonChannel, or the cast throws ClassCastException. The option map is
     * rebuilt, so later setOption calls on either channel leave the other unchanged.
     */
    protected void copy(NetmonChannel b) {
        super.copy(b);
        SocketNetmonChannel ch = (SocketNetmonChannel) b;
        ch.mode = mode;
        ch.options = new HashMap<Byte, Integer>();
        for (Map.Entry<Byte, Integer> entry : options.entrySet()) {
            ch.options.put(entry.getKey(), entry.getValue());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(mode);
        out.writeInt(options.size());
        for (Map.Entry<Byte, Integer> entry : options.entrySet()) {
            out.writeByte(entry.getKey());
            out.writeInt(entry.getValue());
        }
    }

    /**
     * Reads mode, count and pairs in writeExternal's order. Pairs are added to the existing map.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);
        mode = in.readInt();
        int noptions = in.readInt();
        for (int i = 0; i < noptions; i++) {
            options.put(in.readByte(), in.readInt());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SocketNetmonChannel p = new SocketNetmonChannel();
        copy(p);
        return p;
    }

    public String toString() {
        String ss = super.toString();
        ss += " mode: " + mode + " options: ";
        for (Map.Entry<Byte, Integer> entry : options.entrySet()) {
            ss += "[" + entry.getKey() + "," + entry.getValue() + "]";
        }
        return ss;
    }

    public String getProtocol() {
        return "socket";
    }
}
