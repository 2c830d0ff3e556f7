/*
 * Installs, runs and removes MIDlet suites through an AppManager, and turns its failures into
 * UeiProxyException. The helper also listens for AppManager events: executeMIDletSuite and
 * installMIDletSuite register it with the DeviceController, start the request, then block on a
 * one-shot latch. handleAmsEvent releases that latch when an install succeeds or fails. After a
 * successful install, suiteKey holds the installed suite's key, which installMIDletSuite returns.
 * In execute mode the listener stays registered after install, so the later stop event for that
 * suite can end the CldcRunningAppTask. Suites are addressed by a 1-based position in the
 * installed list or by a vendor-name storage string.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public final class AppManagerHelper implements AppEventListener {

    private static final Logger LOGGER = Logger.getLogger(AppManagerHelper.class);

    private TaskManager taskManager;
    /**
     * Created fresh before each registration and counted down by handleAmsEvent on install success
     * or install error; the install and execute calls wait on it.
     */
    private CountDownLatch latch;
    private DeviceController deviceController;
    /**
     * Key of the suite reported by the last successful install event; installMIDletSuite returns
     * it, and handleAmsEvent compares stop events against it.
     */
    private String suiteKey;
    /**
     * True while executing and false for a plain install; it decides whether the install event
     * unregisters this listener or keeps it for the later stop event.
     */
    private boolean isExecute;
    
    /**
     * Task of the last executeMIDletSuite call; it is stopped when the AMS reports that the
     * installed suite has stopped.
     */
    private CldcRunningAppTask cldcAppTask;

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void executeMIDletSuite(final DeviceController deviceController, final AppManager appManager,
                                   final String url, final boolean clear, final String midletName, final boolean isSingle,
                                   final RunOptions flags, boolean isLocalFS) throws UeiProxyException {
        boolean isWait = true;
        ServerRunner run = null;
        try {

            String installURL;
            if (url.startsWith("http://")) {
                installURL = url;
            } else {
                // Local files are served to the device by a temporary server bound to the device
                // host address; the finally block stops it only after the install has finished.
                if (isLocalFS) {
                    run = new ServerRunner();
                    String networkFreeURL = run.startServer(url,
                                  deviceController.getDeviceHostAddress());
                    installURL = Encoder.encode(networkFreeURL);
                } else {
                    File jadFile = new File(url);
                    if (!jadFile.exists()) {
                        System.out.println("File " + url + " does not exist");
                        return;
                    }
                    String filePrefix = "file:///";
                    installURL = (filePrefix + jadFile.getAbsolutePath()).replace('\\', '/');
                }
            }

            System.out.println("Installing suite from: " + installURL);
            // The task is created first, so its own listener and device output are in place before
            // the suite can start.
            cldcAppTask = new CldcRunningAppTask(deviceController, appManager, installURL);

            this.deviceController = deviceController;
            isExecute = true;
            // The latch must exist before this listener is registered, because handleAmsEvent
            // counts it down as soon as an install event arrives.
            latch = new CountDownLatch(1);
            // Register listener for installation process.
            deviceController.registerCallback("AppManager", AppEventListener.class, this, "addAppEventListener",
              "removeAppEventListener");
            try {
                appManager.executeMIDletSuite(installURL, true, midletName, isSingle,
                                          constructRunFlags(flags));
                taskManager.started(cldcAppTask);
            } catch (AppManagerException e) {
                // Stopping the task on failure releases its callback, its device listener and the
                // device output it turned on.
                cldcAppTask.stop();
                throw convertAppManagerException(e);
            } catch (RuntimeException e) {
                cldcAppTask.stop();
                throw new UeiProxyException("Failed to execute MIDlet suite", e);
            }

            // Waits here until handleAmsEvent reports the install result; an interrupt ends the
            // wait early.
            if (isWait) {
               try {
                   latch.await();
               }   catch (InterruptedException e) {
                   //ignor
               }
            }
        } finally {
            if (run != null) {
               run.stopServer();
           }
        }
    }

    /**
     * Reads a big-endian int from the first four bytes; returns 0 if there are fewer than four
     * bytes or the read fails for any other reason.
     */
    private int fromBytes(byte[] bytes) {
       int value = 0;
       try {
          DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
          value = in.readInt();
       } catch (Throwable t) {
       }
       return value;
    }

  public void handleAppEvent(int i, String s, int i1) {
    
  }

  /**
   * Handles install success, install failure and suite stop. Each install outcome counts the latch
   * down, so a blocked caller resumes either way.
   */
  public void handleAmsEvent(byte[] bytes, int eventId) {
      switch (eventId) {
            case AppManagerConstants.EVENT_APP_INSTALLED: {
                MIDletSuiteDescriptor descriptor = MIDletSuiteDescriptor.deserializeMIDletDescriptor(bytes);
                if (descriptor != null) {
                    suiteKey = descriptor.getSuiteKey();
                }
                latch.countDown();
                // In execute mode the listener stays registered, so the later EVENT_APP_STOPPED
                // for this suite can reach the case below.
                if (!isExecute) {
                   deviceController.unregisterCallback("AppManager", this);
                }
                return;
            }
            case AppManagerConstants.EVENT_APP_ERROR_INSTALLED: {
                // The event payload carries the install error code, which is wrapped in an
                // InstallException only to get its translated message.
                int code = fromBytes(bytes);
                String message = ExceptionTranslator.messageForInstallException(new InstallException("", code, ""));
                System.out.println(message);
                latch.countDown();
                deviceController.unregisterCallback("AppManager", this);
                return;
            }
          case AppManagerConstants.EVENT_APP_STOPPED:
             // Acts only after an execute has set up a task and an install has produced a key; a
             // stop event for any other suite is ignored.
             if (cldcAppTask != null && suiteKey != null) {
                TaskDescriptor res = TaskDescriptor.deserialize(bytes);
                if (res.getKey().equals(suiteKey)) {
                   cldcAppTask.stop();
                   deviceController.unregisterCallback("AppManager", this);
                }
             }
             break;

        }
  }

  /**
   * Runs an already installed suite, chosen by msName. A number is a 1-based position, for example
   * "2" selects descriptors[1]. Any other string is compared with constructBaseStorageName of each
   * suite. If the index is out of range, no name matches, or midletName has no class, nothing runs
   * and no exception is thrown.
   */
  public void runMIDletSuite(final DeviceController deviceController, final AppManager appManager, String msName,
                                   final String midletName, final RunOptions runOptions) throws UeiProxyException {
        // The task starts with no URL; setUrl gives it the suite URL in the numeric branch, so it
        // can recognise the matching start event.
        CldcRunningAppTask task = new CldcRunningAppTask(deviceController, appManager, null);
        try {
            MIDletSuiteDescriptor descriptors[] = MIDletSuiteDescriptor.getSuitesDescriptors(appManager);
            if ((descriptors != null) && (descriptors.length > 0)) {
                int suiteNumber = 0;
                boolean isNumber = true;
                try {
                    suiteNumber = Integer.parseInt(msName) - 1;
                } catch (NumberFormatException e) {
                    isNumber = false;
                }

                // A number outside the range 1 to descriptors.length is ignored.
                if (isNumber) {
                  if ((suiteNumber > -1) && (suiteNumber < descriptors.length)) {
                    MIDletSuiteDescriptor desc = descriptors[suiteNumber];
                    task.setUrl(desc.getUrl());
                    if (midletName == null) {
                       appManager.runMIDletSuite(desc.getName(), desc.getVendor(), constructRunFlags(runOptions));
                    } else {
                       String midlet= desc.getClassName(midletName);
                       if (midlet != null) {
                          appManager.runMIDletSuite(desc.getName(), desc.getVendor(), midlet, constructRunFlags(runOptions));
                       }
                    }
                  }
                } else {
                    for (MIDletSuiteDescriptor desc : descriptors) {
                        String suiteStorageName = constructBaseStorageName(desc.getName(), desc.getVendor());
                        if (suiteStorageName.equals(msName)) {
                            if (midletName == null) {
                               appManager.runMIDletSuite(desc.getName(), desc.getVendor(), constructRunFlags(runOptions));
                            } else {
                               String midlet= desc.getClassName(midletName);
                               if (midlet != null) {
                                 appManager.runMIDletSuite(desc.getName(), desc.getVendor(), midlet, constructRunFlags(runOptions));
                               }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (AppManagerException e) {
            task.stop();
            throw convertAppManagerException(e);
        } catch (RuntimeException e) {
            task.stop();
            throw new UeiProxyException("Failed to run MIDlet suite", e);
        }
    }
   

    public String installMIDletSuite(final DeviceController deviceController, final AppManager appManager,
                                   final String url, final boolean clear) throws UeiProxyException {

        String installURL;
        if (url.startsWith("http://")) {
            installURL = url;
        } else {
            File jadFile = new File(url);
            if (!jadFile.exists()) {
                System.out.println("File " + url + " does not exist");
                return null;
            }

            String filePrefix = "file:///";
            installURL = (filePrefix + jadFile.getAbsolutePath()).replace('\\', '/');
        }

        System.out.println("Installing suite from: " + installURL);
        boolean isWait = true;
        suiteKey = null;
        this.deviceController = deviceController;
        latch = new CountDownLatch(1);
        // Register listener for installation process.
        deviceController.registerCallback("AppManager", AppEventListener.class, this, "addAppEventListener",
          "removeAppEventListener");
        try {
            // False makes the install event unregister this listener, because no stop event is
            // expected after a plain install.
            isExecute = false;
            appManager.installMIDletSuite(installURL, clear, null);
        } catch (InstallException e) {
            throw convertInstallException(installURL, e);
        } catch (AppManagerException e) {
            throw convertAppManagerException(e);
        } catch (RuntimeException e) {
            throw new UeiProxyException("Failed to install MIDlet suite", e);
        }


        if (!isWait) {
           return null;
        }

        if (isWait) {
           try {
               latch.await();
           }   catch (InterruptedException e) {
               //ignor
           }
        }
        return suiteKey;
    }

    /**
     * Removes suites selected by a 1-based position, by the case-insensitive word "all", or by the
     * first storage name that matches. A number out of range or an unmatched name removes nothing.
     * The number is parsed first, so the "all" check only runs for non-numeric input.
     */
    public void removeMIDletSuite(final AppManager appManager, String msName) throws UeiProxyException {
        try {
            MIDletSuiteDescriptor descriptors[] = MIDletSuiteDescriptor.getSuitesDescriptors(appManager);
            if ((descriptors != null) && (descriptors.length > 0)) {
                int suiteNumber = 0;
                boolean isNumber = true;
                try {
                    suiteNumber = Integer.parseInt(msName) - 1;
                } catch (NumberFormatException e) {
                    isNumber = false;
                }

                if (isNumber) {
                    if ((suiteNumber > -1) &&
                        (suiteNumber < descriptors.length)) {
                        MIDletSuiteDescriptor desc = descriptors[suiteNumber];
                        appManager.removeMIDletSuite(desc.getName(), desc.getVendor());
                    }
                } else {
                  if (msName.equalsIgnoreCase("all")) {
                     for (MIDletSuiteDescriptor desc : descriptors) {
                        appManager.removeMIDletSuite(desc.getName(), desc.getVendor());
                     }
                  } else {
                    for (MIDletSuiteDescriptor desc : descriptors) {
                        String suiteStorageName = constructBaseStorageName(desc.getName(), desc.getVendor());
                        if (suiteStorageName.equals(msName)) {
                            appManager.removeMIDletSuite(desc.getName(), desc.getVendor());
                            break;
                        }
                    }
                  }
                }
            }
        } catch (AppManagerException e) {
            throw convertAppManagerException(e);
        } catch (RuntimeException e) {
            throw new UeiProxyException("Failed to remove MIDlet suite", e);
        }
    }

    /**
     * Builds the storage name as vendor, a hyphen, then the suite name, with spaces, tabs and
     * commas turned into underscores. Example: vendor "Acme Inc", name "My Game, Pro" gives
     * "Acme_Inc-My_Game__Pro".
     */
    public String constructBaseStorageName(String msName, String vendor) {
        return (vendor + '-' + msName).replace(' ', '_').replace('\t', '_').replace(',', '_');
    }

    public void launchAutotester(final AppManager appManager, String jadUrl,
                                 String autotester) throws UeiProxyException {
        try {
            // The JAD URL goes through Encoder.encode before it reaches the device, as
            // executeMIDletSuite does for a served local URL.
            appManager.launchAutotester(Encoder.encode(jadUrl), autotester);
        } catch (InstallException e) {
            throw convertInstallException(jadUrl, e);
        } catch (AppManagerException e) {
            throw convertAppManagerException(e);
        } catch (RuntimeException e) {
            throw new UeiProxyException("Failed to launch autotester", e);
        }
    }


    /**
     * Reads the removeMIDletSuite key from device.properties in configDir. A missing key or a
     * missing file gives true; only the exact text "false" gives false, so "False" gives true.
     * Other I/O errors propagate.
     */
    public static boolean isRemoveMIDletSuite(final File configDir) throws IOException {
        boolean removeMIDletSuite;
        try {
            String propFilePath = configDir.getAbsolutePath() + File.separatorChar + "device.properties";
            Properties props = new Properties();
            props.load(new FileInputStream(propFilePath));
            String value = props.getProperty("removeMIDletSuite");
            if (value == null) {
              value = "true";
            }
            removeMIDletSuite = ! Boolean.FALSE.toString().equals(value);
        } catch (FileNotFoundException e) {
            LOGGER.warn("Failed to load the device.properties file");
            removeMIDletSuite = true;
        } catch (IOException e) {
           throw e;
        }
        return removeMIDletSuite;
    }

    /**
     * Builds a higher-level exception from an InstallException
     * @param url the URL to install from
     * @param ex the InstallException to build from
     * @return a UeiproxyException representation of the InstallException
     */
    private static UeiProxyException convertInstallException(final String url, final InstallException ex) {
            // Only the translated message is kept, as the message of a plain Exception cause; the
            // InstallException itself is not chained.
            return new UeiProxyException("A problem occurred during deploying application from " + url, new Exception(
                ExceptionTranslator.messageForInstallException(ex)));
    }

    /**
     * Builds a higher-level exception from an AppManagerException
     * @param ex the AppManagerException to build from
     * @return a UeiproxyException representation of the AppManagerException
     */
    private static UeiProxyException convertAppManagerException(final AppManagerException ex) {
        return new UeiProxyException("A problem occurred during invoking Java ME Service", ex);
    }

    /**
     * Maps RunOptions onto AppManager flag bits. Suspend counts only together with debug, and
     * system profiling only together with profiling. Example: debug, suspend and network monitor
     * give FLAG_RUN_DEBUG | FLAG_RUN_SUSPENDED | FLAG_USE_NETWORK_MONITOR.
     */
    public static int constructRunFlags(final RunOptions options) {
        int flags = 0;
        if (options.isDebug()) {
            flags |= AppManagerConstants.FLAG_RUN_DEBUG;
            if (options.isSuspend()) {
                flags |= AppManagerConstants.FLAG_RUN_SUSPENDED;
            }
        }
        if (options.isProfile()) {
            flags |= AppManagerConstants.FLAG_RUN_PROFILE;
            if (options.isProfileSystem()) {
              flags |= AppManagerConstants.FLAG_RUN_PROFILE_SYSTEM;
            }
        }
        if (options.isNetworkMonitor()) {
            flags |= AppManagerConstants.FLAG_USE_NETWORK_MONITOR;
        }

		if (options.isMemoryMonitor()) {
		    flags |= AppManagerConstants.FLAG_USE_MEMORY_MONITOR;
		}
        return flags;
    }

    /**
     * Returns the 1-based position of the suite with this ID in the installed list, the same
     * numbering that runMIDletSuite and removeMIDletSuite accept. If no entry matches, it throws
     * IllegalArgumentException.
     */
    public int getStorageNumberForSuiteID(AppManager appManager, int suiteID) throws AppManagerException {
        String[] apps = appManager.getInstalledAppList();
        for (int i = 0; i < apps.length; i++) {
            String info = apps[i];
            MIDletSuiteInfoParser parser = new MIDletSuiteInfoParser(info);
            if (suiteID == parser.getSuiteId()) {
                return i+1;
            }
        }
        throw new IllegalArgumentException("Suite ID "+suiteID+" not found.");
    }

}
