/*
 * Follows one MIDlet run on a CLDC device through AppManager events. On EVENT_APP_STARTED it
 * captures the task descriptor whose URL equals the URL it was given. A later EVENT_APP_STOPPED
 * with the same key, a device disconnect, or stop() ends tracking. Start errors and install errors
 * set errorWhileStartingMIDlet. Cleanup runs only once: it hides device output, unregisters the
 * callback and listener, and notifies completion.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public final class CldcRunningAppTask extends Task implements AppEventListener, DeviceControllerListener {

    private static final Logger LOGGER = Logger.getLogger(CldcRunningAppTask.class);
    private final AppManager applicationManager;
    /**
     * Descriptor of the started MIDlet; it stays null until a start event with a matching URL
     * arrives.
     */
    private TaskDescriptor task;
    private volatile boolean finished;
    private AtomicBoolean finishOnce = new AtomicBoolean();

    /**
     * Returns null until the started MIDlet has been identified.
     */
    public String getClassName() {
        if (task == null) {
            return null;
        }
        return task.getClassName();
    }
    
    /**
     * URL used to recognise this task's start event; if it is null, no start event matches and
     * only stop() or a disconnect can end the task.
     */
    private String url;

    public CldcRunningAppTask(final DeviceController deviceController,
                          final AppManager applicationManager,
                          String url) throws UeiProxyException {
        this.deviceController = deviceController;
        this.applicationManager = applicationManager;

        this.url = url;

        deviceController.registerCallback("AppManager", AppEventListener.class,
                                          this,
                                          "addAppEventListener",
                                          "removeAppEventListener");

        deviceController.addListener(this);
        deviceController.showDeviceOutput();

    }

    public void setUrl(String url) {
       this.url = url;
    } 

    /**
     * If the task has not finished yet and the MIDlet is known, asks the AMS to stop it by name,
     * vendor and class. A failure there is only logged, so cleanup and notification still happen.
     */
    public void stop() {
       boolean isTerminate;
       synchronized(this) {
          isTerminate = !finished;
       }
       if (isTerminate) {
          if (task != null) {
            try {
              applicationManager.stopMIDletSuite(task.getName(),
                      task.getVendor(),
                      task.getClassName());
            } catch (Exception e) {
                LOGGER.error("Failed to stop application " + applicationId + " on device " +
                             deviceController.getDeviceId(), e);
            }
          }
       } 
       finishAndNotify();
    }

    public boolean isFinished() {
        return finished;
    }

  public void handleAppEvent(int appId, String name, int event) {
     if (event == AppManagerConstants.EVENT_APP_ERROR_STARTED) {
        errorWhileStartingMIDlet = true;
     }
  }

    public void handleAmsEvent(byte[] bytes, int eventId) {
        switch (eventId) {
            case AppManagerConstants.EVENT_APP_STARTED: {
                TaskDescriptor res = TaskDescriptor.deserialize(bytes);
                if ((url != null) && (url.equals(res.getUrl()))) {
                  task = res;
                }
                break;
            }
            case AppManagerConstants.EVENT_APP_STOPPED:
                TaskDescriptor res = TaskDescriptor.deserialize(bytes);
                // Requires a captured descriptor, so a stop event that arrives before the matching
                // start event is ignored.
                if ((res != null) && (task != null) && task.getKey().equals(res.getKey())) {
                  finishAndNotify();
                }
                break;
          case AppManagerConstants.EVENT_APP_ERROR_INSTALLED:
             errorWhileStartingMIDlet = true;
             break;
        }
    }

    public void deviceDisconnected(DeviceController deviceController) {
        finishAndNotify();
    }

    public void controllerStopped(DeviceController deviceController) {
    }


    /**
     * The compare-and-set ensures the cleanup and the completion notice happen once, even if a
     * stop event, stop() and a disconnect all arrive.
     */
    private void finishAndNotify() {
        if (!finishOnce.compareAndSet(false, true)) {
            return;
        }
        deviceController.hideDeviceOutput();
        deviceController.unregisterCallback("AppManager", this);
        deviceController.removeListener(this);

        finished = true;

        notifyFinished();
    }


}
