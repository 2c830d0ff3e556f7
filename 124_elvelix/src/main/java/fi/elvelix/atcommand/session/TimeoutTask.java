/*
 * Timer task that reports an expired command wait to the manager's static onTimeout hook.
 */
package fi.elvelix.atcommand.session;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private final AtCommandManager manager;

    TimeoutTask(AtCommandManager am) {
        this.manager = am;
    }

    public final void run() {
    	AtCommandManager.onTimeout(this.manager);
    }
}
