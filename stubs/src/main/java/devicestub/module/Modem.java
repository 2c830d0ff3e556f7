// Stand-in for the module's AT command interpreter: answers the commands the code sends in the module's response format and keeps the state they set.
package devicestub.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class Modem {

    /** Receives the end of a command and its result: null for OK, "" when the result is already out, else the error text. */
    interface Done {
        void done(int end, String code);
    }

    private static final String[] CME_TEXT = { "phone failure", "", "", "operation not allowed", "operation not supported" };
    private static final int OPERATION_NOT_ALLOWED = 3, OPERATION_NOT_SUPPORTED = 4, INVALID_INDEX = 21, NO_NETWORK = 30;

    private static int fun = 1;
    private static int copsMode = 0;
    private static int copsFormat = 2;
    private static int rssi = 20;
    private static boolean registered = true;
    private static final Map<String, String> scfg = new LinkedHashMap<>();
    private static final Map<String, String> stored = new LinkedHashMap<>();
    private static final List<String> apps = new ArrayList<>();
    private static final Map<String, Sms[]> storages = new LinkedHashMap<>();
    private static final List<String> sent = new ArrayList<>();
    private static final String[] cpms = { "SM", "SM", "SM" };
    private static int messageReference;
    private static UnaryOperator<byte[]> spiSlave;

    static {
        scfg.put("URC/Ringline", "local");
        scfg.put("URC/Ringline/ActiveTime", "2");
        storages.put("SM", new Sms[20]);
        storages.put("ME", new Sms[100]);
    }

    private static final class Sms {
        String status;
        final String number;
        final String text;
        final String time;

        Sms(String status, String number, String text) {
            this.status = status;
            this.number = number;
            this.text = text;
            this.time = new java.text.SimpleDateFormat("yy/MM/dd,HH:mm:ss").format(new java.util.Date()) + "+00";
        }
    }

    private Modem() {
    }

    // ---- the device's controls, for the host and tests ----

    /** Signal quality as +CSQ reports it (0..31, 99 unknown). */
    public static synchronized void setSignal(int value) {
        rssi = value;
    }

    /** A short message arrives from the network: stored, and +CMTI goes to the channels that asked for it. */
    public static void receiveSms(String from, String text) {
        int index;
        String storage;
        synchronized (Modem.class) {
            storage = cpms[2];
            index = store(storage, new Sms("REC UNREAD", from, text));
        }
        if (index > 0) {
            for (Channel c : AtChannels.open()) {
                String[] cnmi = c.settings.get("+CNMI").split(",");
                // Only a mode other than 0 with mt 1 gives +CMTI. With mode 0 the indication is
                // dropped here rather than buffered, and mt 2 gives no +CMT, though a 3GPP modem
                // buffers the one and routes the other.
                if (!cnmi[0].equals("0") && cnmi.length > 1 && cnmi[1].equals("1")) {
                    c.urc("+CMTI: \"" + storage + "\"," + index);
                }
            }
        }
    }

    /** The messages sent with +CMGS, as "number: text". */
    public static synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** The device on the SPI bus behind ^SSPI: gets the bytes clocked out, returns those clocked in. */
    public static synchronized void attachSpi(UnaryOperator<byte[]> slave) {
        spiSlave = slave;
    }

    // ---- command lines ----

    static void defaults(Map<String, String> settings) {
        settings.put("E", "1");
        settings.put("V", "1");
        settings.put("Q", "0");
        settings.put("&C", "1");
        settings.put("&D", "2");
        settings.put("&S", "0");
        settings.put("\\Q", "0");
        settings.put("+CMEE", "0");
        settings.put("+CREG", "0");
        settings.put("+CMGF", "0");
        settings.put("+CNMI", "0,0,0,0,1");
        settings.put("+CSCS", "GSM");
    }

    static boolean flag(Map<String, String> settings, String name) {
        return !"0".equals(settings.get(name));
    }

    /** Runs a command line from start on and ends it with its result code. */
    static void execute(Channel c, String line, int start) {
        new Done() {
            void next(int pos) {
                pos = skipSeparators(line, pos);
                if (pos >= line.length()) {
                    finish(c, null);
                } else {
                    run(c, line, pos, this);
                }
            }

            public void done(int end, String code) {
                if (code == null) {
                    next(end);
                } else {
                    finish(c, code);
                }
            }
        }.next(start);
    }

    static int skipSeparators(String line, int pos) {
        while (pos < line.length() && (line.charAt(pos) == ';' || line.charAt(pos) == ' ')) {
            pos++;
        }
        return pos;
    }

    /** Writes the final result code ("" writes none). */
    static void finish(Channel c, String code) {
        if (!"".equals(code) && !flag(c.settings, "Q")) {
            // ATV0 is stored but ignored here: the result code is always verbose text framed by CR
            // LF, unlike V.250 modems, which then send numeric codes such as 0 for OK.
            c.output("\r\n" + (code == null ? "OK" : code) + "\r\n");
        }
    }

    /** The value the JRC reads for a database tag such as "pdb.+CMEE.errMode": the first parameter of that setting. */
    static Integer integerSetting(Channel c, String tag) {
        String value = textSetting(c, tag);
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String textSetting(Channel c, String tag) {
        String name = settingName(tag);
        String value = c == null || name == null ? null : c.settings.get(name);
        return value == null ? null : value.split(",")[0];
    }

    /** "pdb.+CMEE.errMode" names the setting +CMEE; null for a tag that names none. */
    static String settingName(String tag) {
        String name = tag.startsWith("pdb.") ? tag.substring(4) : tag;
        int dot = name.indexOf('.');
        return dot < 0 ? null : name.substring(0, dot).toUpperCase();
    }

    /** Runs the one command that starts at pos; its information text goes out at once. */
    static void run(Channel c, String line, int pos, Done done) {
        char first = line.charAt(pos);
        int i = pos + 1;
        String name;
        String op;
        List<String> args = new ArrayList<>();
        if (first == '+' || first == '^') {
            while (i < line.length() && Character.isLetterOrDigit(line.charAt(i))) {
                i++;
            }
            name = line.substring(pos, i).toUpperCase();
            int end = i;
            boolean quoted = false;
            while (end < line.length() && (quoted || line.charAt(end) != ';')) {
                quoted ^= line.charAt(end) == '"';
                end++;
            }
            String rest = line.substring(i, end);
            op = rest.startsWith("=?") ? "=?" : rest.startsWith("?") ? "?" : rest.startsWith("=") ? "=" : "";
            if (op.equals("=")) {
                args = split(rest.substring(1));
            }
            i = end;
        } else {
            if ((first == '&' || first == '\\') && i < line.length()) {
                i++;
            }
            name = line.substring(pos, i).toUpperCase();
            int digits = i;
            while (i < line.length() && Character.isDigit(line.charAt(i))) {
                i++;
            }
            op = "";
            args.add(digits == i ? "0" : line.substring(digits, i));
        }
        String code;
        try {
            code = command(c, name, op, args, i, done);
        } catch (RuntimeException e) {
            code = "ERROR";
        }
        if (code != null && code.equals("...")) {
            return;
        }
        done.done(i, code);
    }

    /** @return the result, or "..." when done is called later */
    private static String command(Channel c, String name, String op, List<String> args, int end, Done done) {
        Map<String, String> s = c.settings;
        switch (name) {
        case "E": case "V": case "Q": case "&C": case "&D": case "&S": case "\\Q":
            s.put(name, args.get(0));
            return null;
        // Z restores the factory defaults just as &F does, and &W below stores nothing, unlike
        // modems where &W saves a user profile that Z reloads.
        case "Z": case "&F":
            defaults(s);
            return null;
        case "&W":
            return null;
        case "I":
            info(c, "Galsatia", Identity.name(), "REVISION 01.000");
            if (args.get(0).equals("1")) {
                info(c, "A-REVISION 01.000.00");
            }
            return null;
        case "+CGSN":
            info(c, Identity.imei());
            return null;
        case "+CCID":
            info(c, "+CCID: " + Identity.iccid());
            return null;
        case "+CPIN":
            if (op.equals("?")) {
                info(c, "+CPIN: READY");
                return null;
            }
            return error(c, OPERATION_NOT_ALLOWED);
        case "+CSQ":
            info(c, "+CSQ: " + (isRegistered() ? signal() : 99) + ",99");
            return null;
        case "+CMEE": case "+CREG": case "+CMGF": case "+CNMI": case "+CMER": case "+CSCS":
            return setting(c, name, op, args);
        case "+CFUN":
            if (op.equals("?")) {
                info(c, "+CFUN: " + functionality());
                return null;
            }
            synchronized (Modem.class) {
                // Only the first parameter is read. A second parameter of 1, which makes a 3GPP
                // modem reset before switching, is ignored here.
                fun = Integer.parseInt(args.get(0));
            }
            registrationChanged();
            return null;
        case "+COPS":
            return cops(c, op, args);
        case "^SMSO":
            info(c, "^SMSO: MS OFF");
            c.output("\r\nOK\r\n");
            for (Channel other : AtChannels.open()) {
                other.urc("^SHUTDOWN");
            }
            return "";
        case "^SCFG":
            return scfg(c, op, args);
        case "^SIND": case "^SGCONF": case "+CGDCONT":
            return store(c, name, op, args);
        case "^SJAM":
            return sjam(c, args);
        case "^SPIO": case "^SCPIN": case "^SGIO": case "^SSIO": case "^SCPOL":
            return gpio(c, name, op, args);
        case "+CPMS":
            return cpms(c, op, args);
        case "+CMGS":
            return cmgs(c, args, end, done);
        case "+CMGR": case "+CMGD":
            return readOrDelete(c, name, args);
        case "+CGACT":
            return cgact(c, op, args);
        case "^SSPI":
            c.output("\r\nCONNECT\r\n");
            c.enterDataMode(new Spi());
            return "";
        default:
            return "ERROR";
        }
    }

    static List<String> split(String text) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        for (char ch : text.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ',' && !quoted) {
                args.add(arg.toString());
                arg.setLength(0);
            } else {
                arg.append(ch);
            }
        }
        args.add(arg.toString());
        return args;
    }

    private static void info(Channel c, String... lines) {
        c.output("\r\n" + String.join("\r\n", lines) + "\r\n");
    }

    private static String error(Channel c, int cme) {
        switch (c.settings.get("+CMEE")) {
        case "1":
            return "+CME ERROR: " + cme;
        case "2":
            return "+CME ERROR: " + (cme < CME_TEXT.length ? CME_TEXT[cme] : cme == INVALID_INDEX ? "invalid index" : "no network service");
        default:
            return "ERROR";
        }
    }

    private static String setting(Channel c, String name, String op, List<String> args) {
        if (op.equals("?")) {
            String value = c.settings.get(name);
            if (name.equals("+CREG")) {
                value += "," + (isRegistered() ? 1 : 0);
            }
            info(c, name + ": " + (name.equals("+CSCS") ? "\"" + value + "\"" : value));
        } else if (op.equals("=")) {
            c.settings.put(name, String.join(",", args));
        }
        return null;
    }

    /** A setting the module keeps for all channels; the read form lists it. */
    private static String store(Channel c, String name, String op, List<String> args) {
        synchronized (Modem.class) {
            if (op.equals("=")) {
                String key = name + (name.equals("^SGCONF") ? "" : ":" + args.get(0));
                stored.put(key, String.join(",", args));
            } else if (op.equals("?")) {
                List<String> lines = new ArrayList<>();
                stored.forEach((key, value) -> {
                    if (key.startsWith(name)) {
                        lines.add(name + ": " + value);
                    }
                });
                if (!lines.isEmpty()) {
                    info(c, lines.toArray(new String[0]));
                }
            }
        }
        return null;
    }

    // ---- network ----

    static synchronized int functionality() {
        return fun;
    }

    static synchronized int signal() {
        return rssi;
    }

    static synchronized boolean isRegistered() {
        return registered;
    }

    private static String cops(Channel c, String op, List<String> args) {
        synchronized (Modem.class) {
            if (op.equals("?")) {
                String operator = copsFormat == 2 ? Identity.operatorCode() : Identity.operatorName();
                info(c, "+COPS: " + copsMode + (registered ? "," + copsFormat + ",\"" + operator + "\",7" : ""));
                return null;
            }
            if (op.equals("=?")) {
                info(c, "+COPS: (2,\"" + Identity.operatorName() + "\",\"\",\"" + Identity.operatorCode() + "\",7),,(0-4),(0,2)");
                return null;
            }
            int mode = Integer.parseInt(args.get(0));
            if (args.size() > 1) {
                copsFormat = Integer.parseInt(args.get(1));
            }
            if (mode != 3) {
                // Manual selection registers whatever operator is named, since the operator
                // argument is never read, whereas a real modem fails for an operator it cannot
                // find.
                copsMode = mode;
            }
        }
        registrationChanged();
        return null;
    }

    /** Registered while fully functional and not deregistered by +COPS=2; +CREG URCs tell the change. */
    static void registrationChanged() {
        boolean now;
        synchronized (Modem.class) {
            now = fun == 1 && copsMode != 2;
            if (now == registered) {
                return;
            }
            registered = now;
        }
        for (Channel c : AtChannels.open()) {
            if (!c.settings.get("+CREG").equals("0")) {
                // The URC and the read form carry only the status, also when +CREG is 2, where a
                // 3GPP modem adds the location area and cell id.
                c.urc("+CREG: " + (now ? 1 : 0));
            }
        }
        if (!now) {
            Network.networkLost();
        }
    }

    private static String cgact(Channel c, String op, List<String> args) {
        if (op.equals("?")) {
            List<String> lines = new ArrayList<>();
            for (int cid = 1; cid <= Network.CONTEXTS; cid++) {
                lines.add("+CGACT: " + cid + "," + (Network.isUp(cid) ? 1 : 0));
            }
            info(c, lines.toArray(new String[0]));
            return null;
        }
        if (!op.equals("=")) {
            return "ERROR";
        }
        if (!isRegistered()) {
            return error(c, NO_NETWORK);
        }
        boolean up = args.get(0).equals("1");
        for (int cid = 1; cid <= Network.CONTEXTS; cid++) {
            if (args.size() < 2 || args.subList(1, args.size()).contains(String.valueOf(cid))) {
                Network.activate(cid, up);
            }
        }
        return null;
    }

    // ---- configuration and applications ----

    /** ^SCFG values, also read by ScfgNvMgr and NetExtension. */
    static synchronized String config(String key) {
        return scfg.get(key);
    }

    static synchronized void config(String key, String value) {
        scfg.put(key, value);
    }

    private static String scfg(Channel c, String op, List<String> args) {
        List<String> lines = new ArrayList<>();
        synchronized (Modem.class) {
            if (op.equals("=") && args.size() > 1) {
                scfg.put(args.get(0), String.join("\",\"", args.subList(1, args.size())));
            }
            scfg.forEach((key, value) -> {
                if (op.equals("?") || key.equalsIgnoreCase(args.get(0))) {
                    lines.add("^SCFG: \"" + key + "\",\"" + value + "\"");
                }
            });
        }
        if (lines.isEmpty()) {
            return error(c, OPERATION_NOT_SUPPORTED);
        }
        info(c, lines.toArray(new String[0]));
        return null;
    }

    /** ^SJAM: 0 installs, 1 starts, 2 stops, 3 removes an application (by its URL); 4 lists them. */
    private static String sjam(Channel c, List<String> args) {
        synchronized (Modem.class) {
            String url = args.size() > 1 ? args.get(1) : "";
            switch (args.get(0)) {
            case "0":
                if (!apps.contains(url)) {
                    apps.add(url);
                }
                return null;
            case "1": case "2":
                return apps.contains(url) ? null : error(c, OPERATION_NOT_ALLOWED);
            case "3":
                return apps.remove(url) ? null : error(c, OPERATION_NOT_ALLOWED);
            case "4":
                List<String> lines = new ArrayList<>();
                for (String app : apps) {
                    String file = app.substring(app.lastIndexOf('/') + 1);
                    String name = file.indexOf('.') < 0 ? file : file.substring(0, file.lastIndexOf('.'));
                    lines.add("^SJAM: \"" + app + "\",\"" + name + "\",\"\",\"\",0,0");
                }
                if (!lines.isEmpty()) {
                    info(c, lines.toArray(new String[0]));
                }
                return null;
            default:
                return error(c, OPERATION_NOT_SUPPORTED);
            }
        }
    }

    // ---- GPIO over AT ----

    private static String gpio(Channel c, String name, String op, List<String> args) {
        if (!op.equals("=")) {
            return "ERROR";
        }
        try {
            switch (name) {
            case "^SPIO":
                Io.driver(args.get(0).equals("1"));
                return null;
            case "^SCPIN":
                int pin = Integer.parseInt(args.get(1));
                if (args.get(0).equals("0")) {
                    Io.closePin(pin);
                } else {
                    boolean output = args.size() > 2 && args.get(2).equals("1");
                    Io.openPin(pin, output, args.size() > 3 && args.get(3).equals("1"));
                }
                return null;
            case "^SGIO":
                info(c, "^SGIO: " + (Io.pin(Integer.parseInt(args.get(0))) ? 1 : 0));
                return null;
            case "^SSIO":
                Io.setPinOutput(Integer.parseInt(args.get(0)), args.get(1).equals("1"));
                return null;
            default:
                Io.pollPin(c, Integer.parseInt(args.get(1)), args.get(0).equals("1"));
                return null;
            }
        } catch (java.io.IOException e) {
            return error(c, OPERATION_NOT_ALLOWED);
        }
    }

    // ---- short messages ----

    private static int store(String storage, Sms sms) {
        Sms[] slots = storages.get(storage);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = sms;
                return i + 1;
            }
        }
        return 0;
    }

    private static String cpms(Channel c, String op, List<String> args) {
        synchronized (Modem.class) {
            if (op.equals("=")) {
                for (int i = 0; i < args.size() && i < 3; i++) {
                    if (!storages.containsKey(args.get(i))) {
                        return "+CMS ERROR: 302";
                    }
                    cpms[i] = args.get(i);
                }
            }
            StringBuilder answer = new StringBuilder("+CPMS: ");
            for (int i = 0; i < 3; i++) {
                Sms[] slots = storages.get(cpms[i]);
                long used = java.util.Arrays.stream(slots).filter(m -> m != null).count();
                answer.append(i > 0 ? "," : "").append(op.equals("?") ? "\"" + cpms[i] + "\"," : "").append(used).append(',').append(slots.length);
            }
            info(c, answer.toString());
            return null;
        }
    }

    /** Text mode: "> " asks for the text, Ctrl-Z sends it, ESC cancels. */
    private static String cmgs(Channel c, List<String> args, int end, Done done) {
        // PDU mode (+CMGF 0) is refused for sending and also for reading in readOrDelete, where a
        // 3GPP modem takes and returns the message as a PDU.
        if (c.settings.get("+CMGF").equals("0")) {
            return "+CMS ERROR: 302";
        }
        if (!isRegistered()) {
            return "+CMS ERROR: 331";
        }
        String number = args.get(0);
        c.promptForText((channel, text) -> {
            if (text == null) {
                done.done(end, "");
                return;
            }
            int reference;
            synchronized (Modem.class) {
                sent.add(number + ": " + text);
                reference = ++messageReference;
            }
            info(channel, "+CMGS: " + reference);
            done.done(end, null);
        });
        c.output("\r\n> ");
        return "...";
    }

    private static String readOrDelete(Channel c, String name, List<String> args) {
        synchronized (Modem.class) {
            Sms[] slots = storages.get(cpms[0]);
            int index = Integer.parseInt(args.get(0));
            if (index < 1 || index > slots.length) {
                return "+CMS ERROR: 321";
            }
            Sms sms = slots[index - 1];
            if (name.equals("+CMGD")) {
                slots[index - 1] = null;
            } else if (sms != null) {
                if (c.settings.get("+CMGF").equals("0")) {
                    return "+CMS ERROR: 302";
                }
                info(c, "+CMGR: \"" + sms.status + "\",\"" + sms.number + "\",,\"" + sms.time + "\"", sms.text);
                sms.status = sms.status.replace("UNREAD", "READ");
            }
            return null;
        }
    }

    // ---- the SPI bridge behind ^SSPI ----

    /** Frames "<" id hex ">" are answered "{" id "+" hex "}"; "<#>" closes the bridge. */
    private static final class Spi implements Channel.DataSink {
        private final StringBuilder frame = new StringBuilder();

        public void data(Channel c, byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                char ch = (char) (b[i] & 0xFF);
                if (ch == '<') {
                    frame.setLength(0);
                }
                frame.append(ch);
                if (ch == '>') {
                    frame(c, frame.toString());
                    frame.setLength(0);
                }
            }
        }

        public void escaped(Channel c) {
            c.leaveDataMode();
            c.output("\r\nOK\r\n");
        }

        private void frame(Channel c, String text) {
            if (text.equals("<#>")) {
                c.leaveDataMode();
                return;
            }
            char id = text.length() > 2 ? text.charAt(1) : '0';
            String hex = text.substring(Math.min(2, text.length()), text.length() - 1);
            if (hex.length() % 2 != 0 || hex.length() < 6 || !hex.matches("[0-9A-Fa-f]*")) {
                c.output("{" + id + "!0001}");
                return;
            }
            byte[] mosi = new byte[hex.length() / 2 - 3];
            for (int i = 0; i < mosi.length; i++) {
                mosi[i] = (byte) Integer.parseInt(hex.substring(6 + 2 * i, 8 + 2 * i), 16);
            }
            UnaryOperator<byte[]> slave;
            synchronized (Modem.class) {
                slave = spiSlave;
            }
            byte[] miso = slave == null ? null : slave.apply(mosi);
            StringBuilder answer = new StringBuilder("{").append(id).append('+');
            for (int i = 0; i < mosi.length; i++) {
                answer.append(String.format("%02X", miso == null || i >= miso.length ? 0xFF : miso[i] & 0xFF));
            }
            c.output(answer.append('}').toString());
        }
    }
}
