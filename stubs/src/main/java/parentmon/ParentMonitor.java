// Stand-in for the host's parentmon library: watches the parent process through ProcessHandle.
package parentmon;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class ParentMonitor {

    private static final Map<Object, CompletableFuture<Void>> WATCHES = new ConcurrentHashMap<Object, CompletableFuture<Void>>();

    private ParentMonitor() {
    }

    public static void initialize(Object monitor) {
        ProcessHandle.current().parent().orElseThrow(() -> new IllegalStateException("No parent process"));
    }

    /** Calls the monitor's parentTerminated() once the parent process has exited. */
    public static void start(Object monitor) {
        ProcessHandle parent = ProcessHandle.current().parent()
                .orElseThrow(() -> new IllegalStateException("No parent process"));
        WATCHES.put(monitor, parent.onExit().thenRun(() -> parentTerminated(monitor)));
    }

    public static void stop(Object monitor) {
        CompletableFuture<Void> watch = WATCHES.remove(monitor);
        if (watch != null) {
            watch.cancel(false);
        }
    }

    private static void parentTerminated(Object monitor) {
        try {
            Method m = monitor.getClass().getDeclaredMethod("parentTerminated");
            m.setAccessible(true);
            m.invoke(monitor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
