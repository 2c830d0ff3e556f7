// Stand-in for the module firmware's command-line scanner and its side of the JRC bridge (com.galsatia.jat): each AT command line runs natively or, while the JRC has the channel, command by command through it.
package devicestub.module;

import com.galsatia.jat.JRC_NativeCommand;
import com.galsatia.jat.JRC_NativeContextListener;
import com.galsatia.jat.JRC_NativeParserListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Firmware {

    /** JRC_NativeParser.setCommandResult values. */
    private static final int UNKNOWN = 0, OK = 1, DO_STANDARD = 3;

    private static JRC_NativeContextListener contexts;
    private static JRC_NativeParserListener parser;
    private static final Map<Integer, Line> lines = new HashMap<>();
    /** Lines typed while the JRC still works on the one before. */
    private static final Map<Integer, Deque<Line>> waiting = new HashMap<>();
    private static final Set<Integer> disabled = new HashSet<>();
    private static final Map<Integer, StringBuilder> received = new HashMap<>();

    /** A command line the JRC is working through; pos is where its current command starts. */
    private static final class Line {
        final Channel channel;
        final String text;
        int pos;
        boolean handedOver;
        String code;

        Line(Channel channel, String text) {
            this.channel = channel;
            this.text = text;
        }
    }

    private Firmware() {
    }

    /** Context ids (and the JRC's unique indices) of /iojava/N are 10 + N. */
    static int contextId(Channel c) {
        return c.handle + 10;
    }

    private static Channel channel(int contextId) {
        for (Channel c : AtChannels.open()) {
            if (contextId(c) == contextId) {
                return c;
            }
        }
        throw new IllegalArgumentException("no context " + contextId);
    }

    private static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- channels ----

    static void channelOpened(Channel c) {
        JRC_NativeContextListener l;
        synchronized (Firmware.class) {
            l = contexts;
        }
        if (l != null) {
            l.createContext(contextId(c), contextId(c), contextId(c), bytes(c.name));
        }
    }

    static void channelClosed(Channel c) {
        JRC_NativeContextListener l;
        synchronized (Firmware.class) {
            l = contexts;
            lines.remove(contextId(c));
            waiting.remove(contextId(c));
        }
        if (l != null) {
            l.destroyContext(contextId(c));
        }
    }

    static void commandLine(Channel c, String text) {
        int ctx = contextId(c);
        Line line = new Line(c, text);
        synchronized (Firmware.class) {
            if (contexts == null || parser == null || disabled.contains(ctx)) {
                line = null;
            } else if (lines.containsKey(ctx)) {
                waiting.computeIfAbsent(ctx, id -> new ArrayDeque<>()).addLast(line);
                return;
            } else {
                lines.put(ctx, line);
            }
        }
        if (line == null) {
            Modem.execute(c, text, 2);
        } else {
            handOver(ctx, line);
        }
    }

    /** Gives the JRC the line and its first command. */
    private static void handOver(int ctx, Line line) {
        JRC_NativeContextListener l;
        JRC_NativeParserListener p;
        synchronized (Firmware.class) {
            l = contexts;
            p = parser;
        }
        if (l == null || p == null) {
            Modem.execute(line.channel, line.text, 2);
            finished(ctx);
            return;
        }
        l.notifyCmdLineStart(ctx);
        p.parseCommand(new JRC_NativeCommand(ctx, bytes(line.text)));
        synchronized (Firmware.class) {
            if (lines.get(ctx) != line) {
                return;
            }
            line.handedOver = true;
            line.pos = Modem.skipSeparators(line.text, 2);
        }
        if (line.pos >= line.text.length()) {
            l.notifyCmdLineComplete(ctx, null, false);
        } else {
            l.notifyCommandAvail(ctx, line.pos);
        }
    }

    /** The line of the context is done; a line that came meanwhile goes next. */
    private static void finished(int ctx) {
        Line next;
        synchronized (Firmware.class) {
            lines.remove(ctx);
            Deque<Line> queue = waiting.get(ctx);
            next = queue == null ? null : queue.pollFirst();
            if (next != null) {
                lines.put(ctx, next);
            }
        }
        if (next != null) {
            handOver(ctx, next);
        }
    }

    // ---- the bridge (called by com.galsatia.jat) ----

    public static void setContextListener(JRC_NativeContextListener listener) {
        synchronized (Firmware.class) {
            contexts = listener;
            disabled.clear();
        }
        for (Channel c : AtChannels.open()) {
            channelOpened(c);
        }
    }

    public static synchronized void setParserListener(JRC_NativeParserListener listener) {
        parser = listener;
    }

    /** The JRC ends: its channels are the firmware's again. */
    public static synchronized void terminate() {
        contexts = null;
        parser = null;
        lines.clear();
        waiting.clear();
    }

    public static synchronized void setContextEnable(int contextId, boolean enable) {
        if (enable) {
            disabled.remove(contextId);
        } else {
            disabled.add(contextId);
        }
    }

    /**
     * The JRC's verdict on the command at the line's current position: 1 done, 2 failed, 3 run it natively,
     * 0 unknown (the JRC gives the channel up; the rest of the line runs natively).
     */
    public static void setCommandResult(int contextId, int offset, int value) {
        Line line;
        JRC_NativeContextListener l;
        synchronized (Firmware.class) {
            line = lines.get(contextId);
            l = contexts;
        }
        if (line == null) {
            return;
        }
        if (!line.handedOver || value == UNKNOWN || l == null) {
            Modem.execute(line.channel, line.text, line.handedOver ? line.pos : 2);
            finished(contextId);
        } else if (value == DO_STANDARD) {
            Modem.run(line.channel, line.text, line.pos, (end, code) -> {
                line.pos = end;
                line.code = code == null || code.isEmpty() ? null : code;
                l.notifyCommandComplete(contextId, bytes(line.code), line.code != null, false);
            });
        } else {
            line.pos += offset;
            l.notifyCommandComplete(contextId, null, value != OK, false);
        }
    }

    public static void continueCmdLineParsing(int contextId, boolean abort) {
        Line line;
        JRC_NativeContextListener l;
        synchronized (Firmware.class) {
            line = lines.get(contextId);
            l = contexts;
        }
        if (line == null || l == null) {
            return;
        }
        line.pos = Modem.skipSeparators(line.text, line.pos);
        if (abort || line.pos >= line.text.length()) {
            l.notifyCmdLineComplete(contextId, bytes(line.code), abort);
        } else {
            l.notifyCommandAvail(contextId, line.pos);
        }
    }

    /** The JRC has written the line's result code; the channel takes the next line. */
    public static void finishCmdLineParsing(int contextId, boolean success, byte[] responseData) {
        finished(contextId);
    }

    public static int write(int contextId, byte[] buffer, int offset, int count) {
        channel(contextId).output(buffer, offset, count);
        return count;
    }

    public static int sendUrc(int contextId, String text) {
        channel(contextId).urc(text.trim());
        return 0;
    }

    /** In data mode what the Java side writes is kept for the JRC's read; "+++" leaves it. */
    public static void setDataMode(int contextId, boolean on) {
        Channel c = channel(contextId);
        if (!on) {
            c.leaveDataMode();
            return;
        }
        c.enterDataMode(new Channel.DataSink() {
            public void data(Channel channel, byte[] b, int off, int len) {
                JRC_NativeContextListener l;
                synchronized (Firmware.class) {
                    received.computeIfAbsent(contextId, id -> new StringBuilder())
                            .append(new String(b, off, len, StandardCharsets.ISO_8859_1));
                    l = contexts;
                }
                if (l != null) {
                    l.notifyRxDataAvail(contextId);
                }
            }

            public void escaped(Channel channel) {
                JRC_NativeContextListener l;
                synchronized (Firmware.class) {
                    l = contexts;
                }
                if (l != null) {
                    l.notifyEscapeDetected(contextId);
                }
            }
        });
    }

    public static synchronized int read(int contextId, byte[] buffer, int offset, int length) {
        StringBuilder data = received.get(contextId);
        int n = data == null ? 0 : Math.min(length, data.length());
        for (int i = 0; i < n; i++) {
            buffer[offset + i] = (byte) data.charAt(i);
        }
        if (n > 0) {
            data.delete(0, n);
        }
        return n;
    }

    public static boolean line(int contextId, int mask) {
        return (channel(contextId).lines() & mask) != 0;
    }

    public static void setLine(int contextId, int mask, boolean on) {
        channel(contextId).setLine(mask, on);
    }

    public static boolean dtr(int contextId) {
        return channel(contextId).dtr();
    }

    public static Integer integerSetting(int contextId, String tag) {
        return Modem.integerSetting(contextId < 0 ? null : channel(contextId), tag);
    }

    public static String textSetting(int contextId, String tag) {
        return Modem.textSetting(contextId < 0 ? null : channel(contextId), tag);
    }

    /** The JRC stores a channel setting under its tag ("pdb.+CMEE.errMode" is the first value of +CMEE). */
    public static boolean setSetting(int contextId, String tag, String value) {
        String name = Modem.settingName(tag);
        if (contextId < 0 || name == null) {
            return false;
        }
        java.util.Map<String, String> settings = channel(contextId).settings;
        if (!settings.containsKey(name)) {
            return false;
        }
        settings.put(name, value);
        return true;
    }
}
