package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tool's access to the device manager's objects through its object server connection.
 */
public class DeviceManagerConnector {

    private static final String DEVICE_MANAGER = "DeviceManager";
    /**
     * The state manager is bound under this name, not under its type's name.
     */
    private static final String DEVICE_STATE_MANAGER = "DeviceRegistrationManager";

    /**
     * Must be set before any other method is called; every call goes through this connection.
     */
    private ObjectServerConnection deviceManagerConnection;

    /**
     * Keeps each listener's forwarder, so removal detaches the same forwarder that was registered.
     */
    private final Map<DeviceManagerListener, Forwarder> forwarders =
            new ConcurrentHashMap<DeviceManagerListener, Forwarder>();

    public void setDeviceManagerConnection(final ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    /**
     * Returns the named object of the device manager.
     * 
     * @throws UeiProxyException if the device manager cannot be reached or has no such object
     */
    public <T> T getObjectFromDeviceManager(final Class<T> type, final String name) throws UeiProxyException {
        // findObject gives null when the object does not exist and throws when the connection
        // fails; both end in a UeiProxyException.
        final T object = findObject(type, name);
        if (object == null) {
            throw new UeiProxyException("Device Manager has no object " + name + "!");
        }
        return object;
    }

    public DeviceManager getDeviceManager() throws UeiProxyException {
        return getObjectFromDeviceManager(DeviceManager.class, DEVICE_MANAGER);
    }

    public DeviceStateManager getDeviceStateManager() throws UeiProxyException {
        return getObjectFromDeviceManager(DeviceStateManager.class, DEVICE_STATE_MANAGER);
    }

    /** The id of the named device, -1 if there is none. */
    public int getDeviceId(final String deviceName) throws UeiProxyException {
        return getDeviceManager().lookupDeviceId(deviceName);
    }

    /** The id of the named device; fails if there is none. */
    public int getRegisteredDeviceId(final String deviceName) throws UeiProxyException {
        final int deviceId = getDeviceId(deviceName);
        if (deviceId == -1) {
            throw new UeiProxyException("Device " + deviceName + " is not registered!");
        }
        return deviceId;
    }

    /** The first of the registered devices' names. */
    public String getDefaultDeviceName() throws UeiProxyException {
        final RegistrationData[] registrations = getDeviceManager().getDeviceRegistrations();
        // No registration at all is reported rather than left to fail on the empty array.
        if (registrations.length == 0) {
            throw new UeiProxyException("No device is registered!");
        }
        // Sorts the returned array in place by RegistrationData's natural order, so the default
        // device does not depend on the order the manager returns.
        Arrays.sort(registrations);
        return registrations[0].getName();
    }

    /** The adapter serving the device, null if the device manager has none. */
    public DeviceAdapter getDeviceAdapter(final int deviceId) throws UeiProxyException {
        final RegistrationData registration = getDeviceManager().getDeviceRegistration(deviceId);
        if (registration == null) {
            throw new UeiProxyException("Device " + deviceId + " is not registered!");
        }
        // The registration names the adapter's object in the device manager's object server.
        return findObject(DeviceAdapter.class, registration.getAdapter());
    }

    public DeviceProperties getDeviceProperties(final int deviceId) throws UeiProxyException {
        final DeviceAdapter deviceAdapter = getDeviceAdapter(deviceId);
        if (deviceAdapter == null) {
            throw new UeiProxyException("Device " + deviceId + " has no adapter!");
        }
        return deviceAdapter.getDeviceProperties(deviceId);
    }

    public void addDeviceManagerListener(final DeviceManagerListener listener) throws UeiProxyException {
        // One forwarder takes both registration and state callbacks, and the connection's events
        // as well.
        final Forwarder forwarder = new Forwarder(listener);
        try {
            // The two strings name the remote object's methods that add and remove the listener.
            deviceManagerConnection.registerCallback(DEVICE_MANAGER, DeviceRegistrationListener.class, forwarder,
                    "addDeviceRegistrationListener", "removeDeviceRegistrationListener");
            deviceManagerConnection.registerCallback(DEVICE_STATE_MANAGER, DeviceStateListener.class, forwarder,
                    "addDeviceStateListener", "removeDeviceStateListener");
        } catch (Exception e) {
            throw new UeiProxyException("Failed to connect to Device Manager!", e);
        }
        // The connection listener and the map entry are added only after both callbacks are
        // registered.
        deviceManagerConnection.addConnectionListener(forwarder);
        forwarders.put(listener, forwarder);
    }

    public void removeDeviceManagerListener(final DeviceManagerListener listener) {
        // A listener that was never added, or was already removed, leaves everything as it is.
        final Forwarder forwarder = forwarders.remove(listener);
        if (forwarder == null) {
            return;
        }
        deviceManagerConnection.removeConnectionListener(forwarder);
        try {
            deviceManagerConnection.unregisterCallback(DEVICE_MANAGER, forwarder);
            deviceManagerConnection.unregisterCallback(DEVICE_STATE_MANAGER, forwarder);
        } catch (Exception e) {
            // the device manager is gone, and its callbacks with it
        }
    }

    private <T> T findObject(final Class<T> type, final String name) throws UeiProxyException {
        try {
            return deviceManagerConnection.findObject(type, name);
        } catch (Exception e) {
            throw new UeiProxyException("Failed to connect to Device Manager!", e);
        }
    }

    /**
     * Passes the device manager's callbacks on to one listener. Public, as the callback client
     * calls it by reflection.
     */
    public static final class Forwarder implements DeviceRegistrationListener, DeviceStateListener,
            ObjectServerConnectionListener {

        private final DeviceManagerListener listener;

        Forwarder(final DeviceManagerListener listener) {
            this.listener = listener;
        }

        public void deviceRegistered(final int deviceId) {
            listener.deviceRegistered(deviceId);
        }

        public void deviceUnregistered(final int deviceId) {
            listener.deviceUnregistered(deviceId);
        }

        public void stateChanged(final int deviceId, final DeviceState oldState, final DeviceState newState) {
            listener.deviceStateChanged(deviceId, oldState, newState);
        }

        /**
         * A failed open is not passed on; only a lost connection reaches the listener, as
         * managerDisconnected.
         */
        public void openFailed() {
        }

        public void connectionLost() {
            listener.managerDisconnected();
        }
    }
}
