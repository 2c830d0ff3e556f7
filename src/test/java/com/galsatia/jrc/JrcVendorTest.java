package com.galsatia.jrc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.io.ATCommand;

import devicehost.VendorMidletRunner;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

class JrcVendorTest {

    /** A custom AT command: +HELLO answers OK, its read form is not supported. */
    public static class Hello extends JRC_AtCmd_Extended {
        public Hello() {
            super("+HELLO");
        }

        public void onTestOperation(JRC_Context ctx) {
            ctx.JRC_CommandEndOk();
        }

        public void onReadOperation(JRC_Context ctx) {
            ctx.JRC_CommandNotSupported();
        }

        public void onWriteOperation(JRC_Context ctx) {
            ctx.JRC_CommandEndOk();
        }

        public void onExecOperation(JRC_Context ctx) {
            ctx.JRC_CommandEndOk();
        }
    }

    /** Starts the JRC with its JAD properties and sends AT commands to itself. */
    public static class Midlet extends MIDlet implements JRC.PropertyData {
        /**
         * JRC reads its settings, such as JAT-Priority, through this from the JAD properties.
         */
        public String getProperty(String key) {
            return getAppProperty(key);
        }

        protected void startApp() {
            try {
                ATCommand at = new ATCommand(false);
                at.send("ATE0\r");
                // Before +HELLO is registered, the modem answers ERROR.
                System.out.println("BEFORE " + at.send("AT+HELLO\r").trim());
                // The command is added to the table before JRC starts, so the started JRC can
                // answer it.
                new JRC_CommandTableImpl().addCommand("+HELLO", Hello.class);
                JRC.getInstance().start("UTA", null, this);
                String answer = "";
                // JRC comes up asynchronously. This polls for at most 50 × 100 ms = 5 s until the
                // reply ends in OK.
                for (int i = 0; i < 50 && !answer.endsWith("OK"); i++) {
                    Thread.sleep(100);
                    answer = at.send("AT+HELLO\r").trim();
                }
                System.out.println("HELLO " + answer);
                // The read form ends in JRC_CommandNotSupported, which the modem reports as ERROR.
                System.out.println("READ " + at.send("AT+HELLO?\r").trim());
                // A built-in and a custom command on one line give a single final OK. With CRLF
                // replaced by "|", the reply reads "+CSQ: 20,99||OK".
                System.out.println("LINE " + at.send("AT+CSQ;+HELLO\r").trim().replace("\r\n", "|"));
            } catch (Exception e) {
                System.out.println("FAILED " + e);
            }
            notifyDestroyed();
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * Only JAT-Priority varies between the tests.
     */
    private static String jad(String priority) {
        return "MIDlet-Name: Hello\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\nMIDlet-1: Hello,,"
                + Midlet.class.getName() + "\nJAT-Priority: " + priority + "\n";
    }

    @Test
    void customCommandIsAnsweredThroughTheCommandTable() throws Exception {
        String out = VendorMidletRunner.run(Midlet.class, jad("10"));
        assertTrue(out.contains("BEFORE ERROR"), out);
        assertTrue(out.contains("HELLO OK"), out);
        assertTrue(out.contains("READ ERROR"), out);
        assertTrue(out.contains("LINE +CSQ: 20,99||OK"), out);
    }

    @Test
    void priorityOutsideItsRangeStopsTheStart() throws Exception {
        // 1000 is outside the accepted range, so start throws, and startApp prints the exception
        // as FAILED.
        String out = VendorMidletRunner.run(Midlet.class, jad("1000"));
        assertTrue(out.contains("FAILED java.lang.IllegalStateException: Invalid settings for JAT-Priority"), out);
    }
}
