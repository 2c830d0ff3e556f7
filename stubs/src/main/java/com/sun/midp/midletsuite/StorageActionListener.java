// Stand-in for the device runtime's suite storage notifier: tells its listeners of removed suites.
package com.sun.midp.midletsuite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StorageActionListener {
    public interface Listener {
        void suiteRemoved(SuiteProperties suite);
    }

    private static final StorageActionListener INSTANCE = new StorageActionListener();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static StorageActionListener getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void suiteRemoved(SuiteProperties suite) {
        for (Listener l : listeners) {
            l.suiteRemoved(suite);
        }
    }
}
