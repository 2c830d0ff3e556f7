// Stand-in for the device runtime's task manager: runs suites' MIDlets in the MIDP host, each in its own thread and class loader.
package com.sun.midp.ams;

import com.sun.midp.main.RuntimeInfo;
import com.sun.midp.midletsuite.SuiteProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

public class MidpTaskManagerHelper implements MidpTaskManagerInterface {

    private static final class Task {
        final MidletInfo info;
        final SuiteProperties suite;
        final RuntimeInfo runtime = new RuntimeInfo();
        volatile MIDletContext context;
        volatile MIDletAccess access;

        Task(MidletInfo info, SuiteProperties suite) {
            this.info = info;
            this.suite = suite;
        }
    }

    private static final List<Task> TASKS = new CopyOnWriteArrayList<>();
    private static final List<MidpTaskManagerListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile Task foreground;

    private static boolean hooked;

    static {
        hook();
    }

    /** Once the host is up: a MIDlet of a task that calls notifyDestroyed ends its task; its getAppProperty reads its own suite. */
    private static synchronized void hook() {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        if (host != null && !hooked) {
            hooked = true;
            MIDletBridge.setMicroEmulator(new MicroEmulator() {
                public RecordStoreManager getRecordStoreManager() {
                    return host.getRecordStoreManager();
                }

                public Launcher getLauncher() {
                    return host.getLauncher();
                }

                public String getAppProperty(String key) {
                    Task t = find(MIDletBridge.getMIDletContext());
                    return t == null ? host.getAppProperty(key) : t.suite.getProperty(key);
                }

                public InputStream getResourceAsStream(String name) {
                    return host.getResourceAsStream(name);
                }

                public void notifyDestroyed(MIDletContext context) {
                    Task t = find(context);
                    if (t == null) {
                        host.notifyDestroyed(context);
                    } else {
                        finish(t, 0);
                    }
                }

                public void destroyMIDletContext(MIDletContext context) {
                    host.destroyMIDletContext(context);
                }

                public int checkPermission(String permission) {
                    return host.checkPermission(permission);
                }

                public boolean platformRequest(String url) {
                    return host.platformRequest(url);
                }
            });
        }
    }

    public MidpTaskManagerHelper() throws IOException {
    }

    public MidletInfo[] getMidletList() {
        return TASKS.stream().map(t -> t.info).toArray(MidletInfo[]::new);
    }

    public MidletInfo getForegroundMidlet() {
        Task t = foreground;
        return t != null && TASKS.contains(t) ? t.info : null;
    }

    public MidletInfo getCurrentMidlet() {
        Task t = find(MIDletBridge.getMIDletContext());
        return t == null ? null : t.info;
    }

    public MidletInfo startMidlet(int suiteId, String className) throws IOException {
        return startMidlet(suiteId, className, Thread.NORM_PRIORITY);
    }

    /** Loads the class from the suite's JAR now; constructs and starts the MIDlet in a thread of its own. */
    public MidletInfo startMidlet(int suiteId, String className, int priority) throws IOException {
        hook();
        Task running = find(suiteId, className);
        if (running != null) {
            foreground = running;
            return running.info;
        }
        SuiteProperties suite = MidpSuiteStoreHelper.getSuiteProperty(suiteId);
        if (suite == null) {
            throw new IOException("No suite with id " + suiteId);
        }
        final Class<?> midletClass;
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {MidpSuiteStoreHelper.getSuiteJar(suiteId).toURI().toURL()},
                    MidpTaskManagerHelper.class.getClassLoader());
            midletClass = Class.forName(className, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IOException("No class " + className + " in suite " + suiteId);
        }
        if (!MIDlet.class.isAssignableFrom(midletClass)) {
            throw new IOException(className + " is not a MIDlet");
        }
        final Task t = new Task(new MidletInfo(suiteId, className), suite);
        t.runtime.priority = priority;
        TASKS.add(t);
        Thread thread = new Thread(() -> {
            try {
                MIDlet midlet = (MIDlet) midletClass.getDeclaredConstructor().newInstance();
                t.context = MIDletBridge.getMIDletContext(midlet);
                MIDletBridge.setThreadMIDletContext(t.context);
                t.access = MIDletBridge.getMIDletAccess(midlet);
                t.access.startApp();
                if (TASKS.contains(t)) {
                    foreground = t;
                    update(t, MidletInfo.RUNNING);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                finish(t, 1);
            }
        }, className);
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        thread.start();
        return t.info;
    }

    public boolean stopMidlet(int suiteId, String className) {
        Task t = find(suiteId, className);
        if (t == null) {
            return false;
        }
        try {
            if (t.access != null) {
                t.access.destroyApp(true);
            }
        } catch (Exception ignore) {
            // unconditional: the task ends anyway
        }
        finish(t, 0);
        return true;
    }

    public boolean pauseMidlet(int suiteId, String className) {
        Task t = find(suiteId, className);
        if (t == null || t.access == null || t.info.status != MidletInfo.RUNNING) {
            return false;
        }
        t.access.pauseApp();
        update(t, MidletInfo.PAUSED);
        return true;
    }

    public boolean resumeMidlet(int suiteId, String className) {
        Task t = find(suiteId, className);
        if (t == null || t.access == null || t.info.status != MidletInfo.PAUSED) {
            return false;
        }
        try {
            t.access.startApp();
        } catch (Exception e) {
            finish(t, 1);
            return false;
        }
        update(t, MidletInfo.RUNNING);
        return true;
    }

    public boolean setForegroundMidlet(int suiteId, String className) {
        Task t = find(suiteId, className);
        if (t != null) {
            foreground = t;
        }
        return t != null;
    }

    public boolean setPriority(int suiteId, String className, int priority) {
        Task t = find(suiteId, className);
        if (t != null) {
            t.runtime.priority = priority;
        }
        return t != null;
    }

    /** Heap use is that of the whole host VM: its MIDlets share one heap. */
    public RuntimeInfo getMidletInfo(int suiteId, String className) {
        Task t = find(suiteId, className);
        if (t == null) {
            return null;
        }
        Runtime rt = Runtime.getRuntime();
        t.runtime.usedMemory = (int) (rt.totalMemory() - rt.freeMemory());
        return t.runtime;
    }

    public void addListener(MidpTaskManagerListener listener) {
        LISTENERS.add(listener);
    }

    public void removeListener(MidpTaskManagerListener listener) {
        LISTENERS.remove(listener);
    }

    private static Task find(int suiteId, String className) {
        for (Task t : TASKS) {
            if (t.info.suiteID == suiteId && t.info.className.equals(className)) {
                return t;
            }
        }
        return null;
    }

    private static Task find(MIDletContext context) {
        for (Task t : TASKS) {
            if (context != null && t.context == context) {
                return t;
            }
        }
        return null;
    }

    private static void update(Task t, int status) {
        t.info.status = status;
        for (MidpTaskManagerListener l : LISTENERS) {
            l.notifyUpdate(t.info);
        }
    }

    private static void finish(Task t, int midletStatus) {
        if (TASKS.remove(t)) {
            t.info.status = MidletInfo.DESTROYED;
            for (MidpTaskManagerListener l : LISTENERS) {
                l.notifyFinish(t.info, midletStatus);
            }
        }
    }
}
