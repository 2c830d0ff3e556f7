package com.oracle.midp.ams.headless;

import com.sun.ams.AmsFactory;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteStoreManager;
import com.sun.ams.TaskManager;
import com.sun.ams.UnsupportedServiceException;

/**
 * The AMS objects the headless AMS and its commands share.
 */
public class HeadlessAmsHelper {

    private static HeadlessAmsHelper _instance;

    private SuiteStoreManager storeManager;
    private AutoStarter autoStarter;

    private HeadlessAmsHelper() {
        // The store manager is fetched once here, while getTaskManager asks AmsFactory on every
        // call.
        storeManager = AmsFactory.getSuiteStoreManager();
        autoStarter = new AutoStarter();
    }

    /**
     * Synchronized so that concurrent first calls create only one helper and one AutoStarter.
     */
    public static synchronized HeadlessAmsHelper getInstance() {
        if (_instance == null) {
            _instance = new HeadlessAmsHelper();
        }
        return _instance;
    }

    public SuiteStoreManager getStoreManager() {
        return storeManager;
    }

    public TaskManager getTaskManager() throws UnsupportedServiceException {
        return AmsFactory.getTaskManager();
    }

    public AutoStarter getAutoStarter() {
        return autoStarter;
    }

    /**
     * Starts the first MIDlet of each installed suite marked for auto start.
     */
    public class AutoStarter {
        /**
         * @param delay milliseconds before the first suite starts
         * @param interval milliseconds between two suites
         */
        public void startAutoStartMidlets(final int delay, final long interval) {
            new Thread("autostart") {
                public void run() {
                    try {
                        // A negative delay makes sleep throw IllegalArgumentException, caught
                        // below, so nothing starts.
                        Thread.sleep(delay);
                        AppSuite[] suites = storeManager.getAppSuites();
                        for (int i = 0; i < suites.length; i++) {
                            if (suites[i].isAutoStart()) {
                                HeadlessAms.log(HeadlessAms.INFO, "auto start " + suites[i].getName());
                                // A suite with no MIDlets throws ArrayIndexOutOfBoundsException
                                // here.
                                getTaskManager().startTask(suites[i].getVendor(), suites[i].getName(),
                                        suites[i].getMIDlets()[0]);
                                // The interval only follows suites that were actually started.
                                Thread.sleep(interval);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, even in one suite, ends the loop; later suites are not
                        // started.
                        HeadlessAms.log(HeadlessAms.ERROR, "auto start failed: " + e);
                    }
                }
            }.start();
        }
    }
}
