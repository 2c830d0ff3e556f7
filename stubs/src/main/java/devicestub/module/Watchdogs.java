// Stand-in for the module's watchdog timers (natives of Watchdog and Watchdog2): a timer that resets the module unless kicked in time.
package devicestub.module;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class Watchdogs {

    /** Handle of the static Watchdog's timer. */
    private static final int STATIC = -1;
    private static final Timer timer = new Timer("module watchdog", true);
    private static final Map<Integer, TimerTask> running = new HashMap<>();
    private static final Map<Integer, Integer> timeouts = new HashMap<>();
    private static int nextHandle = 1;

    private Watchdogs() {
    }

    /** Watchdog2.start: a positive timeout (seconds) starts or restarts the timer, 0 stops it. */
    public static synchronized int nativeStart(Object watchdog, int timeout, int handle) {
        if (handle == 0) {
            handle = nextHandle++;
        }
        start(handle, timeout);
        return handle;
    }

    public static synchronized void nativeKick(Object watchdog, int handle) {
        if (!running.containsKey(handle)) {
            throw new IllegalStateException("watchdog not started");
        }
        start(handle, timeouts.get(handle));
    }

    public static synchronized void finalize_2(Object watchdog) {
    }

    /** Watchdog.start, the module's one static timer. */
    public static synchronized void nativeStart(int timeout) {
        start(STATIC, timeout);
    }

    public static synchronized void nativeKick() {
        nativeKick(null, STATIC);
    }

    private static void start(int handle, int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout must not be negative");
        }
        TimerTask old = running.remove(handle);
        if (old != null) {
            old.cancel();
        }
        if (timeout > 0) {
            TimerTask task = new TimerTask() {
                public void run() {
                    Platform.reset("watchdog " + handle + " expired");
                }
            };
            running.put(handle, task);
            timeouts.put(handle, timeout);
            timer.schedule(task, timeout * 1000L);
        }
    }
}
