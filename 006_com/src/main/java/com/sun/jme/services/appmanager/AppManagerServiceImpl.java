package com.sun.jme.services.appmanager;

import com.sun.ams.AmsFactory;
import com.sun.ams.AmsFactoryExt;
import com.sun.ams.AppInstaller;
import com.sun.ams.AppInstallerExt;
import com.sun.ams.AppInstallerProgressListener;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteInfo;
import com.sun.ams.SuiteNotFoundException;
import com.sun.ams.SuiteStoreListener;
import com.sun.ams.SuiteStoreManager;
import com.sun.ams.TaskInfo;
import com.sun.ams.TaskManager;
import com.sun.ams.TaskManagerListener;
import com.sun.ams.UnsupportedServiceException;
import com.sun.jme.remoting.CommException;
import com.sun.midp.ams.MidletInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The device's application manager service over the AMS API. Suites are named by suite name and
 * vendor, in the order the toolkit passes them; a suite's storage name is "vendor-name" with
 * blanks and commas made '_'. Observers get each AMS event twice: handleAppEvent(event, suite id,
 * 0), and handleAmsEvent with a suite record (installed, removed), a task record (started, paused,
 * stopped) or the int reason of a failed install.
 */
public class AppManagerServiceImpl implements AppManagerService, SuiteStoreListener, TaskManagerListener {

    /**
     * fire copies this list under its lock, so observers may be added or removed while events go
     * out.
     */
    private final Vector observers = new Vector();
    private final SuiteStoreManager store;
    private final TaskManager taskManager;

    public AppManagerServiceImpl() throws UnsupportedServiceException {
        store = AmsFactory.getSuiteStoreManager();
        // If this throws UnsupportedServiceException the constructor fails before any listener is
        // registered.
        taskManager = AmsFactory.getTaskManager();
        // Listeners are registered only once both services are obtained.
        store.setStatusListener(this);
        taskManager.setStatusListener(this);
    }

    public int installMIDletSuite(String descrUrl, boolean useAutotester) throws InstallServiceException {
        // Blocks until the installer reports the end; the suite is installed with no domain.
        return install(descrUrl, null);
    }

    /** The desktop's callers (093, 103) pass the security domain of the suite third. */
    public void installMIDletSuite(String urlJad, boolean forceUpdate, String domain)
            throws InstallServiceException {
        // The suite id is dropped; a failure still throws InstallServiceException.
        install(urlJad, domain);
    }

    /* installs (in the domain, when one is given) and waits for the end; returns the suite id */
    private int install(String url, String domain) throws InstallServiceException {
        // One-element arrays let the anonymous listener hand results back, as it can only capture
        // final locals.
        final String[] error = new String[1];
        final SuiteInfo[] installed = new SuiteInfo[1];
        final Object done = new Object();
        // Exactly one installer is obtained: the plain one without a domain, the extended one with
        // a domain.
        AppInstaller installer = domain == null ? AmsFactory.getAppInstaller() : null;
        AppInstallerExt installerExt = domain == null ? null : AmsFactoryExt.getAppInstallerExt();
        AppInstallerProgressListener listener = new AppInstallerProgressListener() {
            public void notifyInstallFinished(SuiteInfo suite, String reason) {
                // Runs on the installer's side; the lock publishes both results to the waiting
                // caller before waking it.
                synchronized (done) {
                    installed[0] = suite;
                    error[0] = reason;
                    done.notify();
                }
            }
        };
        try {
            // The lock is taken before start and released only by wait, so a finish reported early
            // blocks on the lock instead of being lost.
            synchronized (done) {
                if (installer != null) {
                    installer.initialize(url, listener);
                    installer.start();
                } else {
                    installerExt.initialize(url, listener, domain);
                    installerExt.start();
                }
                // No timeout: an installer that never calls the listener keeps this thread
                // waiting.
                done.wait();
            }
        } catch (Exception e) {
            // The exception's message takes the place of the installer's error text.
            error[0] = e.getMessage();
        }
        if (error[0] != null) {
            // Observers hear of the failure before the caller does; the record is -1 as four
            // big-endian bytes.
            fire(AppManagerConstants.EVENT_APP_ERROR_INSTALLED, 0, intRecord(-1));
            throw new InstallServiceException(-1, url + ": " + error[0]);
        }
        // A null error means the listener reported a suite, whose id is returned.
        return installed[0].getID();
    }

    public byte[] getMIDletSuitesDescrs() {
        AppSuite[] suites = store.getAppSuites();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Count first, then one record per suite in the store's order.
            out.writeInt(suites.length);
            for (int i = 0; i < suites.length; i++) {
                writeSuite(out, suites[i]);
            }
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail, so this is not expected.
            throw new IllegalStateException(e.toString());
        }
        return bytes.toByteArray();
    }

    /* name, vendor, false, version, description, size, (class, label) pairs, URL */
    private static void writeSuite(DataOutputStream out, AppSuite suite) throws IOException {
        out.writeUTF(suite.getName());
        out.writeUTF(suite.getVendor());
        try {
            // Read before the flag, so a suite already removed at this point gets the short
            // record.
            String[] midlets = suite.getMIDlets();
            // false marks the full record; readers branch on this flag after name and vendor.
            out.writeBoolean(false);
            out.writeUTF(suite.getVersion());
            // writeUTF throws on null, so absent attributes are written as empty strings.
            out.writeUTF(value(suite.getProperty("MIDlet-Description")));
            // MIDlet-Jar-Size must be present and decimal, or parseInt throws
            // NumberFormatException.
            out.writeInt(Integer.parseInt(suite.getProperty("MIDlet-Jar-Size")));
            out.writeInt(midlets.length);
            for (int i = 0; i < midlets.length; i++) {
                // MIDlet-<n> is "label, icon, class" and n starts at 1, hence i + 1.
                String midlet = suite.getProperty("MIDlet-" + (i + 1));
                out.writeUTF(midlets[i]);
                // The label is the text before the first comma, trimmed: "Game, /i.png, a.Game"
                // gives "Game".
                out.writeUTF(midlet.substring(0, midlet.indexOf(',')).trim());
            }
            out.writeUTF(value(suite.getDownloadUrl()));
        } catch (SuiteNotFoundException e) {
            // removed meanwhile: the short record
            out.writeBoolean(true);
        }
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    public void runMIDletSuite(String suiteName, String vendor, String className, int flags)
            throws AppManagerServiceException {
        // startTask takes the vendor first; a null task means the MIDlet did not start.
        if (taskManager.startTask(vendor, suiteName, className) == null) {
            throw new AppManagerServiceException("Cannot start " + className);
        }
    }

    public void runMIDletSuite(String suiteName, String vendor, int flags) throws AppManagerServiceException {
        try {
            // Starts the MIDlet listed first, MIDlet-1.
            runMIDletSuite(suiteName, vendor, suite(suiteName, vendor).getMIDlets()[0], flags);
        } catch (SuiteNotFoundException e) {
            throw new AppManagerServiceException("No suite " + e.getMessage());
        }
    }

    public void stopMIDletSuite(int suiteId, String className) throws AppManagerServiceException {
        // task throws when no running MIDlet matches; false means the stop was refused.
        if (!task(suiteId, className).stopTask()) {
            throw new AppManagerServiceException("Cannot stop " + className);
        }
    }

    public void stopMIDletSuite(String suiteName, String vendor, String className) throws AppManagerServiceException {
        // The id is looked up in the store at call time.
        stopMIDletSuite(suite(suiteName, vendor).getID(), className);
    }

    public void pauseMIDletSuite(String suiteName, String vendor, String className)
            throws AppManagerServiceException {
        if (!task(suite(suiteName, vendor).getID(), className).pauseTask()) {
            throw new AppManagerServiceException("Cannot pause " + className);
        }
    }

    public void resumeMIDletSuite(String suiteName, String vendor, String className)
            throws AppManagerServiceException {
        if (!task(suite(suiteName, vendor).getID(), className).resumeTask()) {
            throw new AppManagerServiceException("Cannot resume " + className);
        }
    }

    public void removeMIDletSuite(String suiteName, String vendor) throws AppManagerServiceException {
        try {
            suite(suiteName, vendor).remove();
        } catch (SuiteNotFoundException e) {
            throw new AppManagerServiceException("No suite " + e.getMessage());
        }
    }

    public void removeMIDletSuite(int suiteId) throws AppManagerServiceException {
        // Only application suites are searched; the match is then removed by name and vendor.
        AppSuite[] suites = store.getAppSuites();
        for (int i = 0; i < suites.length; i++) {
            if (suites[i].getID() == suiteId) {
                removeMIDletSuite(suites[i].getName(), suites[i].getVendor());
                return;
            }
        }
        throw new AppManagerServiceException("No suite " + suiteId);
    }

    /** Installs the suite (in the domain given third, as installMIDletSuite) and starts its first MIDlet. */
    public int executeMIDletSuite(String descrUrl, boolean useAutotester, String domain, boolean async, int flags)
            throws AppManagerServiceException {
        // Waits for the install, then starts the first MIDlet of the suite with that id if the
        // store lists it.
        int suiteId = install(descrUrl, domain);
        AppSuite[] suites = store.getAppSuites();
        for (int i = 0; i < suites.length; i++) {
            if (suites[i].getID() == suiteId) {
                runMIDletSuite(suites[i].getName(), suites[i].getVendor(), flags);
            }
        }
        return suiteId;
    }

    /** One block per suite: "[id]", then "Name:", "Vendor:" and "Storage name:" lines. */
    public String[] getInstalledAppList() {
        AppSuite[] suites = store.getAppSuites();
        String[] list = new String[suites.length];
        for (int i = 0; i < suites.length; i++) {
            // Suite 3, vendor "Big V", name "My Game, 2" gives "[3]\nName: My Game, 2\nVendor: Big
            // V\nStorage name: Big_V-My_Game__2\n".
            list[i] = "[" + suites[i].getID() + "]\nName: " + suites[i].getName() + "\nVendor: " + suites[i].getVendor()
                    + "\nStorage name: " + storageName(suites[i]) + "\n";
        }
        return list;
    }

    public String[] getStorageNames() {
        AppSuite[] suites = store.getAppSuites();
        String[] names = new String[suites.length];
        for (int i = 0; i < suites.length; i++) {
            names[i] = storageName(suites[i]);
        }
        return names;
    }

    public int[] getStorageIds() {
        AppSuite[] suites = store.getAppSuites();
        int[] ids = new int[suites.length];
        for (int i = 0; i < suites.length; i++) {
            ids[i] = suites[i].getID();
        }
        return ids;
    }

    private static String storageName(SuiteInfo suite) {
        // Vendor "Big V" and name "My Game, 2" give "Big_V-My_Game__2".
        return (suite.getVendor() + '-' + suite.getName()).replace(' ', '_').replace('\t', '_').replace(',', '_');
    }

    /**
     * Autotest: in a thread of its own, installs the suite that the test server hands out at the
     * URL (in the domain, when one is given), runs its first MIDlet until it ends and removes it,
     * again and again until the server has no more suites.
     */
    public void launchAutotester(final String url, final String domain) {
        // install blocks, so the loop runs on its own thread and launchAutotester returns at once.
        new Thread(new Runnable() {
            public void run() {
                // The first exception anywhere in the loop ends the autotest and the thread.
                try {
                    while (true) {
                        int suiteId = install(url, domain);
                        AppSuite[] suites = store.getAppSuites();
                        for (int i = 0; i < suites.length; i++) {
                            if (suites[i].getID() == suiteId) {
                                runMIDletSuite(suites[i].getName(), suites[i].getVendor(), 0);
                            }
                        }
                        // Polls every 100 ms; any visible task of the suite, not only the MIDlet
                        // started, keeps it waiting.
                        while (getAppState(suiteId) == AppManagerConstants.STATE_APP_RUNNING) {
                            Thread.sleep(100);
                        }
                        // Each suite is removed before the next install, so one test suite is
                        // installed at a time.
                        removeMIDletSuite(suiteId);
                    }
                } catch (Exception e) {
                    // no more suites to test
                }
            }
        }, "Autotester").start();
    }

    public int getAppState(int suiteId) {
        // Running is checked before installed; tasks of system MIDlets are left out by passing
        // false.
        TaskInfo[] tasks = taskManager.getTaskList(false);
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getSuiteInfo().getID() == suiteId) {
                return AppManagerConstants.STATE_APP_RUNNING;
            }
        }
        int[] ids = getStorageIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == suiteId) {
                return AppManagerConstants.STATE_APP_INSTALLED;
            }
        }
        return AppManagerConstants.STATE_APP_UNINSTALLED;
    }

    public void addAppStateObserver(AppStateObserver observer) {
        observers.addElement(observer);
    }

    public void removeAppStateObserver(AppStateObserver observer) {
        observers.removeElement(observer);
    }

    private AppSuite suite(String suiteName, String vendor) throws AppManagerServiceException {
        // The store takes vendor first.
        AppSuite suite = store.getAppSuiteInfo(vendor, suiteName);
        if (suite == null) {
            throw new AppManagerServiceException("No suite " + vendor + " " + suiteName);
        }
        return suite;
    }

    /* the running task of the suite, of the class if not null */
    private TaskInfo task(int suiteId, String className) throws AppManagerServiceException {
        // Tasks of system MIDlets are not searched; with className null the first task of the
        // suite in list order is returned.
        TaskInfo[] tasks = taskManager.getTaskList(false);
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getSuiteInfo().getID() == suiteId
                    && (className == null || className.equals(tasks[i].getClassName()))) {
                return tasks[i];
            }
        }
        throw new AppManagerServiceException("No running MIDlet " + className + " of suite " + suiteId);
    }

    public void notifySuiteInstalled(AppSuite suite) {
        // The record has the layout of one entry of getMIDletSuitesDescrs.
        fire(AppManagerConstants.EVENT_APP_INSTALLED, suite.getID(), suiteRecord(suite));
    }

    public void notifySuiteRemoved(AppSuite suite) {
        // A suite already gone from the store yields the short record, as writeSuite ends on
        // SuiteNotFoundException.
        fire(AppManagerConstants.EVENT_APP_REMOVED, suite.getID(), suiteRecord(suite));
    }

    public void notifyStatusUpdate(TaskInfo task, int status) {
        // Other statuses raise no event.
        if (status == MidletInfo.RUNNING) {
            fire(AppManagerConstants.EVENT_APP_STARTED, task.getSuiteInfo().getID(), taskRecord(task));
        } else if (status == MidletInfo.PAUSED) {
            fire(AppManagerConstants.EVENT_APP_PAUSED, task.getSuiteInfo().getID(), taskRecord(task));
        }
    }

    public void notifyTaskStopped(TaskInfo task, int midletStatus) {
        fire(AppManagerConstants.EVENT_APP_STOPPED, task.getSuiteInfo().getID(), taskRecord(task));
    }

    private static byte[] suiteRecord(AppSuite suite) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeSuite(new DataOutputStream(bytes), suite);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return bytes.toByteArray();
    }

    /* name, vendor, class, URL, suite id */
    private static byte[] taskRecord(TaskInfo task) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        SuiteInfo suite = task.getSuiteInfo();
        try {
            out.writeUTF(suite.getName());
            out.writeUTF(suite.getVendor());
            out.writeUTF(task.getClassName());
            String url;
            try {
                url = ((AppSuite) suite).getDownloadUrl();
            } catch (SuiteNotFoundException e) {
                // A suite gone from the store still gets a record, with an empty URL.
                url = null;
            }
            out.writeUTF(value(url));
            out.writeInt(suite.getID());
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return bytes.toByteArray();
    }

    private static byte[] intRecord(int value) {
        // Big-endian, as DataInputStream.readInt reads it: -1 gives FF FF FF FF, 258 gives 00 00
        // 01 02.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /* observers that cannot be reached any more are dropped */
    private void fire(int event, int suiteId, byte[] data) {
        Object[] current;
        // The copy is taken under the Vector's lock, so calls below run without holding it.
        synchronized (observers) {
            current = new Object[observers.size()];
            observers.copyInto(current);
        }
        for (int i = 0; i < current.length; i++) {
            AppStateObserver observer = (AppStateObserver) current[i];
            try {
                // Both calls go to every observer, handleAppEvent first; the suite id travels as a
                // decimal string.
                observer.handleAppEvent(event, String.valueOf(suiteId), 0);
                observer.handleAmsEvent(data, event);
            } catch (CommException e) {
                // A CommException drops the observer; if it comes from handleAppEvent,
                // handleAmsEvent is skipped for this event.
                observers.removeElement(observer);
            }
        }
    }
}
