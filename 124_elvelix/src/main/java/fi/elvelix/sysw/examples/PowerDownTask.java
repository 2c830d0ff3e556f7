/*
 * Timer task that shuts the imlet down when it runs; ImletEventHandler schedules it 15 seconds
 * after ignition off.
 */
package fi.elvelix.sysw.examples;

import java.util.TimerTask;

final class PowerDownTask extends TimerTask {
    private final SyswExampleImlet imlet;

    private PowerDownTask(SyswExampleImlet imlet) {
        this.imlet = imlet;
    }

    public final void run() {
        imlet.shutdown();
	}

    PowerDownTask(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
