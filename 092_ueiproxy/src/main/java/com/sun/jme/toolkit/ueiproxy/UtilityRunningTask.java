/*
 * Tracks one started utility, identified by its id in a UtilityManager, until it ends, then turns
 * its result into the shared return code. It ends when the utility reports a nonzero state, when
 * the device disconnects, or when stop cancels it. Whichever event comes first runs
 * finishAndNotify, and the later ones are ignored. Threads in stop wait on this object's monitor
 * until the finished flag is set.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.utilmanager.api.UtilityException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManager;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManagerListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task representing a running utility. Listens to utility state changes
 * and device disconnection.
 */
public class UtilityRunningTask extends Task
                                implements UtilityManagerListener,
                                           DeviceControllerListener {
    private static final String UTILITY_MANAGER = "UtilityManager";
    private boolean finished;
    /**
     * Guards finishAndNotify so that its release and notification steps run only once, even when
     * callbacks, the constructor and stop race.
     */
    private AtomicBoolean finishOnce = new AtomicBoolean();
    private final UtilityManager utilityManager;
    private final int id;
    private AtomicInteger returnCode;

    public UtilityRunningTask(AtomicInteger returnCode,
                              DeviceController controller,
                              UtilityManager utilityManager,
                              int id) throws DeviceControllerException {
        this.deviceController = controller;
        this.utilityManager = utilityManager;
        this.id = id;
        this.returnCode = returnCode;
        // Listeners are installed before the state is checked, so a change that happens in between
        // is still delivered; any state other than 0 already counts as finished.
        installListeners();
        // Abort quickly in case utility is already done
        try {
            if (utilityManager.getState(id) != 0) {
                finishAndNotify();
            }
        } catch (UtilityException e) { }
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    /**
     * Cancels and properly releases the Utility.
     */
    public void stop() {
        try {
            utilityManager.cancel(id);
            synchronized (this) {
                // Waits until finishAndNotify sets finished, usually via the state callback after
                // cancel; the loop also covers spurious wakeups.
                while (!finished) {
                    wait();
                }
            }
        } catch (UtilityException e) {
            // utility is not running - we are good
            finishAndNotify();
        } catch (InterruptedException e) {
            // interrupted, we don't care
        }
    }

    public void notifyStateChanged(int id, int newState) {
        if ((id == this.id) && (newState != 0)) {
            finishAndNotify();
        }
    }

    private void processResult() {
        try {
            // A null value sets code 1, a non-empty string sets code 4 and is printed, an empty
            // string leaves the code unchanged, and a failure to read sets code 2.
            String str = utilityManager.getReturnValue(id);
            if (str == null) {
                returnCode.set(1);
            } else if (str.length() > 0) {
                returnCode.set(4);
                System.err.println(str);
            }
        } catch (UtilityException e) {
            returnCode.set(2);
        }
    }

    public void deviceDisconnected(DeviceController controller) {
        finishAndNotify();
    }

    public void controllerStopped(DeviceController controller) {}

    private void finishAndNotify() {
        if (!finishOnce.compareAndSet(false, true)) {
            return;
        }
        deviceController.hideDeviceOutput();
        // The result is read before release(id) gives up the id, and listeners are removed before
        // waiting threads are woken.
        processResult();
        try {
            utilityManager.release(id);
        } catch (UtilityException e) {
        }
        uninstallListeners();
        // notify waiting threads.
        synchronized (this) {
            finished = true;
            notifyAll();
        }
        notifyFinished();
    }

    private void installListeners() throws DeviceControllerException {
        deviceController.registerCallback(UTILITY_MANAGER, UtilityManagerListener.class, this,
                "addUtilityManagerListener",
                "removeUtilityManagerListener");
        deviceController.addListener(this);
        deviceController.showDeviceOutput();
    }

    private void uninstallListeners() {
        deviceController.removeListener(this);
        deviceController.unregisterCallback(UTILITY_MANAGER, this);
    }
}
