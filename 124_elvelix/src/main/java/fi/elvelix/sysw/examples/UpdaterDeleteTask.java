/*
 * Timer task that logs a notice and then asks the imlet's platform to delete the application,
 * passing true for both flags of requestDelete.
 */
package fi.elvelix.sysw.examples;

import java.util.TimerTask;

final class UpdaterDeleteTask extends TimerTask {
    private final SyswExampleImlet imlet;

    private UpdaterDeleteTask(SyswExampleImlet imlet) {
        this.imlet = imlet;
    }

    public final void run() {
	    // Request deletion of the app.
        SyswExampleImlet.getLogger(this.imlet).info("CALLING COP LOADER / BLE APP UPDATER DELETE");
        SyswExampleImlet.getPlatform(this.imlet).requestDelete(true, true);
    }

    UpdaterDeleteTask(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
