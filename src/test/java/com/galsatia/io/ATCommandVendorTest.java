package com.galsatia.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devicehost.DeviceHost;
import devicehost.VendorMidletRunner;
import devicestub.module.Modem;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Midlet runs inside the vendor MIDP host, and the plain tests drive ATCommand directly.
 */
class ATCommandVendorTest {

    @BeforeAll
    static void device() {
        DeviceHost.loadNatives();
    }

    /** In the MIDP host: commands and responses, unsolicited results, line changes and a data-mode stream. */
    public static class Midlet extends MIDlet {
        private final StringBuffer log = new StringBuffer();

        protected void startApp() {
            try {
                // The true flag asks for the data-capable instance. Only one may exist at a time
                // (see onlyOneInstanceCarriesDataCalls).
                ATCommand at = new ATCommand(true);
                at.addListener(new ATCommandListener() {
                    public void ATEvent(String event) {
                        log.append("URC " + event.trim() + '\n');
                    }

                    public void RINGChanged(boolean on) {
                    }

                    public void DCDChanged(boolean on) {
                    }

                    public void DSRChanged(boolean on) {
                    }

                    public void CONNChanged(boolean on) {
                        log.append("CONN " + on + '\n');
                    }
                });
                // Echo is turned off so replies hold no copy of the command text, which the
                // asserted strings rely on.
                at.send("ATE0\r");
                log.append("CSQ " + at.send("AT+CSQ\r").trim() + '\n');
                // +CREG=1 turns on registration reports. Cycling CFUN to 4 and back to 1 makes the
                // stub drop and regain registration, giving "+CREG: 0" and then "+CREG: 1".
                at.send("AT+CREG=1\r");
                at.send("AT+CFUN=4\r");
                at.send("AT+CFUN=1\r");
                // The stub SPI answers each transfer with its first two bytes incremented. The
                // framed 8-character reply is checked in the test below.
                Modem.attachSpi(mosi -> new byte[] { (byte) (mosi[0] + 1), (byte) (mosi[1] + 1) });
                String connect = at.send("AT^SSPI=1\r");
                log.append("SSPI " + connect.trim() + '\n');
                at.getDataOutputStream().write("<0000002A1B2>".getBytes());
                byte[] answer = new byte[8];
                // A read may return fewer bytes than asked, so it repeats until all 8 have
                // arrived.
                for (int n = 0; n < 8;) {
                    n += at.getDataInputStream().read(answer, n, 8 - n);
                }
                log.append("SPI " + new String(answer) + '\n');
                // Leaving data mode should answer OK and report CONN false to the listener.
                String hangUp = at.breakConnection();
                log.append("BREAK " + hangUp.trim() + '\n');
                Thread.sleep(200);
                at.release();
            } catch (Exception e) {
                log.append("FAILED " + e);
            }
            // The runner captures standard output and returns it as the string the test checks.
            System.out.println(log);
            notifyDestroyed();
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    void midletUsesTheModuleThroughATCommand() throws Exception {
        String out = VendorMidletRunner.run(Midlet.class, null);
        assertTrue(out.contains("CSQ +CSQ: 20,99\n\nOK"), out);
        assertTrue(out.contains("URC +CREG: 0\nURC +CREG: 1"), out);
        assertTrue(out.contains("SSPI CONNECT") && out.contains("SPI {0+A2B3}"), out);
        assertTrue(out.contains("CONN true") && out.contains("CONN false") && out.contains("BREAK OK"), out);
    }

    @Test
    void resultCodesAndPromptsEndTheResponse() throws Exception {
        ATCommand at = new ATCommand(false);
        try {
            at.send("ATE0\r");
            // With +CMEE=2 earlier on the same line, the +CPIN failure comes back as verbose +CME
            // text, not a bare ERROR.
            assertEquals("\r\n+CME ERROR: operation not allowed\r\n", at.send("AT+CMEE=2;+CPIN=1234\r"));
            assertEquals("\r\nERROR\r\n", at.send("AT+NOSUCH\r"));
            at.send("AT+CMGF=1\r");
            // In text mode +CMGS answers with the "> " prompt and no final result, and send
            // returns on that prompt.
            assertEquals("\r\n> ", at.send("AT+CMGS=\"+3584012345\"\r"));
            // Ctrl-Z ends the message body. The final reply carries a numeric message reference.
            assertTrue(at.send("hello\u001a").matches("\r\n\\+CMGS: \\d+\r\n\r\nOK\r\n"));
            assertTrue(Modem.sentMessages().contains("+3584012345: hello"));
        } finally {
            at.release();
        }
        // Once released, every send throws.
        assertThrows(ATCommandFailedException.class, () -> at.send("AT\r"));
    }

    @Test
    void onlyOneInstanceCarriesDataCalls() {
        ATCommand csd = new ATCommand(true);
        try {
            assertTrue(csd.csdSupported());
            // A second data-capable instance is refused while the first is held.
            assertThrows(IllegalStateException.class, () -> new ATCommand(true));
        } finally {
            csd.release();
        }
    }
}
