/*
 * Runs MIDlets through VendorMidletRunner and checks the lines they print (BEFORE, HELLO, READ,
 * LINE, PATCHLINE, PATCHRUN, FAILED) in the captured output. Each MIDlet opens an ATCommand
 * channel to its own modem, adds a command class (Hello or Patch) to JRC_CommandTableImpl, starts
 * the JRC and then sends AT lines until the new command answers. The JAD that jad builds names the
 * MIDlet class to run and carries the JAT-Priority value that the JRC start checks. Patch.written
 * is set by the handler and read by PatchMidlet's retry loop.
 */
package com.galsatia.jrc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.io.ATCommand;

import devicehost.VendorMidletRunner;

import java.lang.reflect.Method;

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

        /**
         * The read form AT+HELLO? goes through here, and the test expects the answer ERROR for it,
         * while the test, write and exec forms end with OK.
         */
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

    /** +PATCH="text",n hands itself on as a patched command with the parameters it was given. */
    public static class Patch extends JRC_AtCmd_Extended {
        /**
         * The handler sets this flag and PatchMidlet's polling loop reads it; volatile makes the
         * write visible to that loop without locking.
         */
        static volatile boolean written;

        public Patch() {
            super("+PATCH");
            // Declares two input parameters, a string and then a numeric one, in the order of
            // AT+PATCH="ab",7, so getInputParameterList() holds both values for the patched line.
            extendedInit(0, new JRC_Parameter[] { new JRC_AtCmd_String_p(), new JRC_ParameterNumeric(null, 0, null) {
            } }, null);
        }

        public void onTestOperation(JRC_Context ctx) {
            ctx.JRC_CommandNotSupported();
        }

        public void onReadOperation(JRC_Context ctx) {
            ctx.JRC_CommandNotSupported();
        }

        public void onExecOperation(JRC_Context ctx) {
            ctx.JRC_CommandNotSupported();
        }

        public void onWriteOperation(JRC_Context ctx) {
            // Set first, so the sender stops resending even when patching throws below.
            written = true;
            JRC_PatchedCommand patch = new JRC_PatchedCommand(ctx);
            try {
                // createPatchedCommandLine is not public, so it is reached through
                // getDeclaredMethod and setAccessible; the test expects the line +PATCH="ab",7
                // followed by a newline.
                Method line = JRC_PatchedCommand.class.getDeclaredMethod("createPatchedCommandLine", JRC_Parameter[].class);
                line.setAccessible(true);
                // The (Object) cast passes the parameter array as one argument; without it invoke
                // would spread the array's elements as separate arguments.
                System.out.println("PATCHLINE " + line.invoke(patch, (Object) getInputParameterList()));
                patch.run(getInputParameterList());
            } catch (JRC_PatchedCommandException e) {
                System.out.println("PATCHRUN " + e);
                ctx.JRC_CommandNotSupported();
                return;
            } catch (Exception e) {
                System.out.println("PATCHRUN " + e);
            }
            // the line reached the firmware, which the stand-in does not run: it ends the command with an error
            ctx.JRC_PostEvent(new JRC_Event_AT_CMD_DONE_IND(false, new JRC_NativeFinalResultCode("ERROR"), false));
        }
    }

    /** Starts the JRC with +PATCH and sends AT+PATCH to itself. */
    public static class PatchMidlet extends Midlet {
        protected void startApp() {
            try {
                ATCommand at = new ATCommand(false);
                // ATE0 turns off command echo, so each send returns only the modem's answer.
                at.send("ATE0\r");
                new JRC_CommandTableImpl().addCommand("+PATCH", Patch.class);
                JRC.getInstance().start("UTA", null, this);
                // The command may not be known until the JRC has started, so it is resent up to 50
                // times, 100 ms apart (about 5 s), until the handler sets written.
                for (int i = 0; i < 50 && !Patch.written; i++) {
                    Thread.sleep(100);
                    at.send("AT+PATCH=\"ab\",7\r");
                }
            } catch (Exception e) {
                System.out.println("FAILED " + e);
            }
            notifyDestroyed();
        }
    }

    /** Starts the JRC with its JAD properties and sends AT commands to itself. */
    public static class Midlet extends MIDlet implements JRC.PropertyData {
        /**
         * The JRC asks for its settings through this, so JAT-Priority and the other settings come
         * from the JAD attributes.
         */
        public String getProperty(String key) {
            return getAppProperty(key);
        }

        protected void startApp() {
            try {
                ATCommand at = new ATCommand(false);
                at.send("ATE0\r");
                // Sent before +HELLO is registered, so the expected answer is ERROR.
                System.out.println("BEFORE " + at.send("AT+HELLO\r").trim());
                new JRC_CommandTableImpl().addCommand("+HELLO", Hello.class);
                JRC.getInstance().start("UTA", null, this);
                String answer = "";
                for (int i = 0; i < 50 && !answer.endsWith("OK"); i++) {
                    Thread.sleep(100);
                    answer = at.send("AT+HELLO\r").trim();
                }
                System.out.println("HELLO " + answer);
                System.out.println("READ " + at.send("AT+HELLO?\r").trim());
                // Two commands on one line; CR LF pairs become |, so the expected +CSQ: 20,99||OK
                // shows the empty line between the +CSQ answer and the final OK.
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

    private static String jad(String priority) {
        return jad(Midlet.class, priority);
    }

    private static String jad(Class<?> midlet, String priority) {
        // MIDlet-1 has an empty icon field and the class name, so the runner starts the given
        // MIDlet class.
        return "MIDlet-Name: Hello\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\nMIDlet-1: Hello,,"
                + midlet.getName() + "\nJAT-Priority: " + priority + "\n";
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
        // The start refuses a priority of 1000 with an IllegalStateException; startApp catches it
        // and prints it after FAILED.
        String out = VendorMidletRunner.run(Midlet.class, jad("1000"));
        assertTrue(out.contains("FAILED java.lang.IllegalStateException: Invalid settings for JAT-Priority"), out);
    }

    @Test
    void patchedCommandLineCarriesItsValuesToTheFirmware() throws Exception {
        String out = VendorMidletRunner.run(PatchMidlet.class, jad(PatchMidlet.class, "10"));
        assertTrue(out.contains("PATCHLINE +PATCH=\"ab\",7\n"), out);
        // without a continue state the line still goes to the firmware
        assertTrue(out.contains("PATCHRUN java.lang.UnsupportedOperationException: patched command lines"), out);
    }
}
