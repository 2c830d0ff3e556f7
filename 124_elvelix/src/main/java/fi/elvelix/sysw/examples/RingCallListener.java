/*
 * Answers incoming voice calls: each unsolicited line starting with RING sends an "A" command
 * through the imlet's modem, and the reply is checked for OK.
 */
package fi.elvelix.sysw.examples;

import fi.elvelix.atcommand.session.UrcListener;

final class RingCallListener implements UrcListener {
    private final SyswExampleImlet imlet;

    private RingCallListener(SyswExampleImlet imlet) {
        this.imlet = imlet;
    }

    public final void onUnsolicited(String line) {
        if(line.startsWith("RING")) {
            System.out.println("Ringing! Trying to answer...");

            try {
                String response = SyswExampleImlet.getModem(this.imlet).sendCommand("A");
                if(response.indexOf("OK") >= 0) {
                    System.out.println("Answered.");
                }
            } catch (Throwable e) {
                System.out.println(new StringBuffer().append("Error in answering voice call! ").append(e.getMessage()).toString());
            }
        }

    }

    RingCallListener(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
