/*
 * Runs on its own thread for each proactive frame and looks up the connection's listener keyed by
 * byte 2 of that frame; if one is found it returns without further action, otherwise it prints a
 * notice.
 */
package fi.elvelix.cop2;

import fi.elvelix.cop.Marker;

final class ProactiveTask implements Runnable {
    private final CopConnection owner;
    private final int type;
    private final byte[] message;

    ProactiveTask(CopConnection owner, int type, byte[] message) {
        this.owner = owner;
        this.type = type;
        this.message = message;
    }

    public final void run() {
        Marker listener;
        if ((listener = (Marker)CopConnection.getListeners(this.owner).get(this.type)) != null) {
            return;
        }

        System.out.println("[COP] No listeners!");
    }
}
