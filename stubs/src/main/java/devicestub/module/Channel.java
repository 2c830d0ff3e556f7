// Stand-in for one of the module's AT channels (/iojava/N): byte streams both ways, URC queue, V.24 lines and events.
package devicestub.module;

import java.util.ArrayDeque;
import java.util.Deque;

final class Channel {

    /** ATCommandHelper.Events, LineCodes and OptCodes values. */
    static final int STREAM_DATA = 1, V24_CHANGED = 2, OPT_CHANGED = 3, NOTIFY = 4, URC_DATA = 7;
    static final int DSR = 0x10, DCD = 0x40, RI = 0x80, CSD = 0x4000;
    private static final byte ESCAPE = '+', CTRL_Z = 0x1A, ESC = 0x1B;

    final int handle;
    final String name;
    final boolean csdSupport;
    /** Per-channel settings (E, V, Q, +CMEE, +CREG, ...), name without the "AT" to its values. */
    final java.util.Map<String, String> settings = new java.util.concurrent.ConcurrentHashMap<>();

    private final StringBuilder out = new StringBuilder();
    private final Deque<String> urcs = new ArrayDeque<>();
    private final StringBuilder line = new StringBuilder();
    private final java.util.BitSet events = new java.util.BitSet();
    private int lines = DSR;
    private int options;
    private boolean dtr = true;
    private boolean closed;
    /** Receives the bytes written in data mode; null in command mode. */
    private DataSink dataSink;
    /** Receives the text of a command that prompted for it ("> "); null otherwise. */
    private TextSink textSink;

    interface DataSink {
        void data(Channel channel, byte[] b, int off, int len);

        /** The escape sequence "+++" ended data mode. */
        void escaped(Channel channel);
    }

    interface TextSink {
        /** @param text the text before Ctrl-Z, or null when ESC cancelled it */
        void text(Channel channel, String text);
    }

    Channel(int handle, boolean csdSupport) {
        this.handle = handle;
        this.name = "/iojava/" + handle;
        this.csdSupport = csdSupport;
        Modem.defaults(settings);
    }

    // ---- module side ----

    /** Queues response or data bytes for the Java side. */
    synchronized void output(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            out.append((char) (b[i] & 0xFF));
        }
        signal(STREAM_DATA);
    }

    void output(String s) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        output(b, 0, b.length);
    }

    synchronized void urc(String text) {
        urcs.addLast("\r\n" + text + "\r\n");
        signal(URC_DATA);
    }

    synchronized void setLine(int mask, boolean on) {
        int now = on ? lines | mask : lines & ~mask;
        if (now != lines) {
            lines = now;
            signal(V24_CHANGED);
        }
    }

    synchronized void setOption(int mask, boolean on) {
        int now = on ? options | mask : options & ~mask;
        if (now != options) {
            options = now;
            signal(OPT_CHANGED);
        }
    }

    /** Enters data mode: what the Java side writes goes to sink; CONN is up meanwhile. */
    synchronized void enterDataMode(DataSink sink) {
        dataSink = sink;
        setOption(CSD, true);
    }

    synchronized void leaveDataMode() {
        dataSink = null;
        setOption(CSD, false);
    }

    synchronized void promptForText(TextSink sink) {
        textSink = sink;
        line.setLength(0);
    }

    boolean dtr() {
        return dtr;
    }

    private void signal(int event) {
        events.set(event);
        notifyAll();
    }

    // ---- Java side (ATCommandHelper natives) ----

    void input(byte[] b, int off, int len) {
        DataSink sink;
        synchronized (this) {
            sink = dataSink;
        }
        if (sink != null) {
            data(sink, b, off, len);
            return;
        }
        for (int i = off; i < off + len; i++) {
            String command = null;
            TextSink text = null;
            String typed = null;
            synchronized (this) {
                byte c = b[i];
                if (textSink != null) {
                    if (c == CTRL_Z || c == ESC) {
                        text = textSink;
                        typed = c == ESC ? null : line.toString();
                        textSink = null;
                        line.setLength(0);
                    } else {
                        line.append((char) (c & 0xFF));
                    }
                } else if (c == '\r') {
                    command = line.toString();
                    line.setLength(0);
                    if (Modem.flag(settings, "E")) {
                        output("\r");
                    }
                } else if (c != '\n') {
                    line.append((char) (c & 0xFF));
                    if (Modem.flag(settings, "E")) {
                        output(new byte[] { c }, 0, 1);
                    }
                }
            }
            if (text != null) {
                text.text(this, typed);
            }
            if (command != null && command.length() >= 2 && command.regionMatches(true, 0, "AT", 0, 2)) {
                Firmware.commandLine(this, command);
            }
        }
    }

    /** Passes data on; "+++" written on its own leaves data mode. */
    private void data(DataSink sink, byte[] b, int off, int len) {
        boolean escaped;
        synchronized (this) {
            escaped = len == 3 && b[off] == ESCAPE && b[off + 1] == ESCAPE && b[off + 2] == ESCAPE;
            if (escaped) {
                dataSink = null;
            }
        }
        if (escaped) {
            sink.escaped(this);
        } else {
            sink.data(this, b, off, len);
        }
    }

    synchronized int read(byte[] b, int off, int len) {
        while (out.length() == 0 && !closed) {
            waitHere();
        }
        int n = Math.min(len, out.length());
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) out.charAt(i);
        }
        out.delete(0, n);
        return n;
    }

    synchronized int available() {
        return out.length();
    }

    synchronized int readUrc(byte[] b, int off, int len) {
        if (urcs.isEmpty()) {
            return 0;
        }
        byte[] urc = urcs.removeFirst().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        int n = Math.min(len, urc.length);
        System.arraycopy(urc, 0, b, off, n);
        return n;
    }

    synchronized int lines() {
        return lines;
    }

    synchronized int options() {
        return options;
    }

    synchronized void setDtr(boolean on) {
        dtr = on;
    }

    /** Blocks until an event is pending and returns it, the most urgent first. */
    synchronized int waitEvent() {
        while (events.isEmpty()) {
            if (closed) {
                throw new IllegalArgumentException("AT instance " + handle + " closed");
            }
            waitHere();
        }
        int[] order = { NOTIFY, URC_DATA, V24_CHANGED, OPT_CHANGED, STREAM_DATA };
        for (int event : order) {
            if (events.get(event)) {
                events.clear(event);
                return event;
            }
        }
        return 0;
    }

    synchronized void notifyCom() {
        signal(NOTIFY);
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    synchronized boolean isClosed() {
        return closed;
    }

    private void waitHere() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted");
        }
    }
}
