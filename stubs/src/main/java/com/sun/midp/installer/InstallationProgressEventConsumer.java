// Stand-in for the device runtime's installer notifier: tells its listeners of installed suites.
package com.sun.midp.installer;

import com.sun.midp.midletsuite.SuiteProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstallationProgressEventConsumer {
    public interface Listener {
        void suiteInstalled(SuiteProperties suite);
    }

    private static final InstallationProgressEventConsumer INSTANCE = new InstallationProgressEventConsumer();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static InstallationProgressEventConsumer getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void suiteInstalled(SuiteProperties suite) {
        for (Listener l : listeners) {
            l.suiteInstalled(suite);
        }
    }
}
