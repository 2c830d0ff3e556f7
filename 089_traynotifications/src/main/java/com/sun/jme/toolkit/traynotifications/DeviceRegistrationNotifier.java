/*
 * Shows tray-icon messages when devices are registered, unregistered, or become available or
 * unavailable. Setters supply the tray manager, the two device managers and the message texts,
 * which are looked up from resource keys. start() subscribes one inner listener to both managers,
 * and stop() removes it. On each event the listener looks up the device's name by id and passes
 * it, with the matching message, to the tray manager. All setters should be called before start(),
 * because start() and the callbacks use the supplied objects directly.
 */
package com.sun.jme.toolkit.traynotifications;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.tray.TrayIconManager;
import com.sun.kvem.util.ToolkitResources;

public class DeviceRegistrationNotifier {

    private TrayIconManager trayManager;
    /**
     * One instance handles both registration and state events, so stop() removes the same object
     * that start() added.
     */
    private NotificationListener listener = new NotificationListener();
    private DeviceManager deviceManager;
    private DeviceStateManager deviceStateManager;

    private String msgAvailable;
    private String msgUnavailable;
    private String msgRegistered;
    private String msgUnregistered;

    public DeviceRegistrationNotifier() {
    }

    public void setTrayIconManager(TrayIconManager mgr) {
        trayManager = mgr;
    }

    public void setDeviceManager(DeviceManager devMgr) {
        deviceManager = devMgr;
    }

    public void setDeviceStateManager(DeviceStateManager devStateMgr) {
        deviceStateManager = devStateMgr;
    }

    /**
     * The argument is a resource key; its text is looked up once here rather than on each event.
     */
    public void setRegisterMessage(String id) {
        msgRegistered = ToolkitResources.getString(id);
    }

    public void setUnregisterMessage(String id)  {
        msgUnregistered = ToolkitResources.getString(id);
    }

    public void setUnavailableMessage(String id)  {
        msgUnavailable = ToolkitResources.getString(id);
    }

    public void setAvailableMessage(String id)  {
        msgAvailable = ToolkitResources.getString(id);
    }

    public void start() {
        deviceManager.addDeviceRegistrationListener(listener);
        deviceStateManager.addDeviceStateListener(listener);
    }

    public void stop() {
        deviceManager.removeDeviceRegistrationListener(listener);
        deviceStateManager.removeDeviceStateListener(listener);
    }


    private class NotificationListener implements
        DeviceRegistrationListener, DeviceStateListener {


        /**
         * Returns a message only when availability flips: unavailable to available gives
         * msgAvailable, and available to unavailable gives msgUnavailable. A change that keeps
         * availability the same returns null.
         */
        private String getDeviceStateNotificationMessage(DeviceState oldState,
                                                        DeviceState newState) {
            if (!oldState.isAvailable() && newState.isAvailable()) {
                return msgAvailable;
            } else if (oldState.isAvailable() && !newState.isAvailable()) {
                return msgUnavailable;
            }
            return null;
        }

        /**
         * The name comes from the registration looked up by id when the event arrives.
         */
        public void deviceRegistered(int deviceID) {
            trayManager.showMessage(
                deviceManager.getDeviceRegistration(deviceID).getName(),
                msgRegistered);
        }

        public void deviceUnregistered(int deviceID) {
            trayManager.showMessage(
                deviceManager.getDeviceRegistration(deviceID).getName(),
                msgUnregistered);
        }

        public void stateChanged(int deviceId, DeviceState oldState,
                                 DeviceState newState) {
            String s = getDeviceStateNotificationMessage(oldState, newState);
            // Null means availability did not change, so no message is shown.
            if (s != null) {
                trayManager.showMessage(deviceManager.getDeviceRegistration(deviceId).getName(), s);
            }
        }
    }

}
