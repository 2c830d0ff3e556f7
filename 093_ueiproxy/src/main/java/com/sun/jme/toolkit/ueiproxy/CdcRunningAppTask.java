/*
 * Tracks one running CDC application until it stops or the device disconnects, then releases its
 * callback, listener and device output, and reports completion once. Stop events carry the stopped
 * application's id as a string. Stop events that arrive before setApplicationId has supplied the
 * id are kept in a buffer, so an application that stops right away is still detected.
 * finishAndNotify runs its cleanup only once, whichever of stop, a stop event or a disconnect
 * comes first.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public final class CdcRunningAppTask extends Task implements CdcAppEventListener, DeviceControllerListener {

    private static final Logger LOGGER = Logger.getLogger(CdcRunningAppTask.class);
    private final CdcAppManager applicationManager;
    /**
     * True until setApplicationId runs; while it is true, stop events are buffered and not
     * compared.
     */
    private boolean unknownApplicationId;
    private volatile boolean finished;
    private AtomicBoolean finishOnce = new AtomicBoolean();
    
    /**
     * Ids of applications stopped before the id was known; set to null once the id arrives, and
     * not used after that.
     */
    private List<String> tmpStoppedAppIds;

    public CdcRunningAppTask(final DeviceController deviceController,
                          final CdcAppManager applicationManager) throws UeiProxyException {
        this.deviceController = deviceController;
        this.applicationManager = applicationManager;

        unknownApplicationId = true;
        tmpStoppedAppIds = new ArrayList<String>(0);
        
        deviceController.registerCallback("CdcAppManager", CdcAppEventListener.class,
                                          this,
                                          "addCdcAppEventListener",
                                          "removeCdcAppEventListener");

        deviceController.addListener(this);
        deviceController.showDeviceOutput();

    }

    /**
     * Ends tracking and releases resources; it sends no stop request to the application itself.
     */
    public void stop() {
        finishAndNotify();
    }

    public boolean isFinished() {
        return finished;
    }
    
    /**
     * Example: the start call returns 7, but "7" was already buffered by a stop event, so the task
     * finishes at once.
     */
    public void setApplicationId(int appId) {
        boolean finish;
        // synchronized with handleCdcAppEvent so that an id stopped before it became known is not missed
        synchronized (this) {
            finish = tmpStoppedAppIds.contains(Integer.toString(appId));
            tmpStoppedAppIds = null;
            applicationId = appId;
            unknownApplicationId = false;
        }       
        if (finish) {
            finishAndNotify();
        }
    }

    public void handleCdcAppEvent(String eventString) {
        boolean finish = false;
        synchronized (this) {
            if (unknownApplicationId) {
                tmpStoppedAppIds.add(eventString);
            } else {
                if (eventString.equals(Integer.toString(applicationId))) {
                    finish = true;
                }
            }
        }
        if (finish) {
            finishAndNotify();
        }
    }

    public void deviceDisconnected(DeviceController deviceController) {
        finishAndNotify();
    }

    public void controllerStopped(DeviceController deviceController) {
    }


    /**
     * The compare-and-set lets only the first caller clean up, so repeated stop or disconnect
     * calls do not unregister or notify twice.
     */
    private void finishAndNotify() {
        if (!finishOnce.compareAndSet(false, true)) {
            return;
        }
        deviceController.hideDeviceOutput();
        deviceController.unregisterCallback("CdcAppManager", this);
        deviceController.removeListener(this);
        
        finished = true;
        notifyFinished();
    }


}
