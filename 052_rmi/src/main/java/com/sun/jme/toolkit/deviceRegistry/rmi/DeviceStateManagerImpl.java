/*
 * Tracks a state for each numeric device ID and reports changes to state listeners, while
 * separately passing runtime termination reports on to launcher listeners. All state changes go
 * through setDeviceState. registeredDevice and unregisteredDevice call it with CONNECTED and
 * AVAILABLE, and it calls each listener with the old and new state. DeviceRegistration callbacks
 * join the same listener list through a private adapter, so both kinds of listener share one
 * notification path.
 */
package com.sun.jme.toolkit.deviceRegistry.rmi;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceRegistry.api.RuntimeLauncherListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Keeps track of device states and notifies the registered listeners of
 * state changes and runtime terminations.
 */
public class DeviceStateManagerImpl
    implements
        DeviceStateManagerImplMBean {
    private static final Logger LOGGER = Logger
        .getLogger(DeviceStateManagerImpl.class);
    private final List<DeviceStateListener> listeners = new CopyOnWriteArrayList<DeviceStateListener>();
    /**
     * Holds only devices whose state differs from DEFAULT. A missing key means DEFAULT, so
     * resetting a device to DEFAULT removes its entry instead of storing it.
     */
    private final Map<Integer, DeviceState> nonDefaultStates = new HashMap<Integer, DeviceState>();
    private final List<RuntimeLauncherListener> vmListeners = new CopyOnWriteArrayList<RuntimeLauncherListener>();

    public void addDeviceManagerListener(
        DeviceRegistration deviceManagerListener) {
        addDeviceStateListener(new DeviceManagerListenerAdapter(
            deviceManagerListener));
        // Replays the current picture to the new listener: each device already connected gets a
        // registeredDevice call, so a listener added late still learns of it.
        for (Map.Entry<Integer, DeviceState> entry : nonDefaultStates
            .entrySet()) {
            if (entry.getValue().isConnected()) {
                deviceManagerListener.registeredDevice(entry.getKey());
            }
        }
    }

    public void removeDeviceManagerListener(
        DeviceRegistration deviceManagerListener) {
        // Adapters are matched by identity with ==, not equals, and the loop stops after the first
        // match, so a registration added twice needs two removals. Removing inside the loop works
        // because CopyOnWriteArrayList iterates over a snapshot.
        for (DeviceStateListener dsl : listeners) {
            if (dsl instanceof DeviceManagerListenerAdapter) {
                final DeviceManagerListenerAdapter adapter = (DeviceManagerListenerAdapter) dsl;
                if (adapter.getDeviceManagerListener() == deviceManagerListener) {
                    removeDeviceStateListener(dsl);
                    break;
                }
            }
        }
    }

    public void addRuntimeLauncherListener(RuntimeLauncherListener vmListener) {
        synchronized (vmListeners) {
            vmListeners.add(vmListener);
        }
    }

    public void removeRuntimeLauncherListener(RuntimeLauncherListener vmListener) {
        synchronized (vmListeners) {
            vmListeners.remove(vmListener);
        }
    }

    public int terminated(int deviceId, int exitCode) {
        LOGGER.debug("terminated deviceId = " + deviceId + "; exit code = "
            + exitCode);
        synchronized (vmListeners) {
            for (RuntimeLauncherListener vml : vmListeners) {
                vml.terminated(deviceId, exitCode);
            }
        }
        // The result is 1 whatever the listeners do.
        return 1;
    }

    public synchronized void registeredDevice(int deviceId) {
        LOGGER.debug("registeredDevice id = " + deviceId);

        setDeviceState(deviceId, DeviceState.CONNECTED);
    }

    public synchronized void unregisteredDevice(int deviceId) {
        LOGGER.debug("unregisteredDevice id = " + deviceId);
        // Unregistering marks the device AVAILABLE rather than DEFAULT, so it keeps an entry in
        // nonDefaultStates.
        setDeviceState(deviceId, DeviceState.AVAILABLE);
    }

    public synchronized void setDeviceState(int deviceId, DeviceState state) {
        DeviceState old = getDeviceState(deviceId);
        // Setting the state a device already has changes nothing and notifies no one, so listeners
        // see only real transitions.
        if (old == state) {
            // ignore
            return;
        }
        if (state != DeviceState.DEFAULT) {
            nonDefaultStates.put(deviceId, state);
        } else {
            nonDefaultStates.remove(deviceId);
        }

        LOGGER.debug("Device " + deviceId + " state set to: " + state);

        // Listeners run while this object's lock is held and after the map is updated, so a
        // listener calling getDeviceState on the same thread sees the new value.
        for (DeviceStateListener dsl : listeners) {
            dsl.stateChanged(deviceId, old, state);
        }
    }

    public synchronized DeviceState getDeviceState(int id) {
        DeviceState s = nonDefaultStates.get(id);
        return s != null ? s : DeviceState.DEFAULT;
    }

    public void addDeviceStateListener(DeviceStateListener deviceStateListener) {
        listeners.add(deviceStateListener);
    }

    public void removeDeviceStateListener(
        DeviceStateListener deviceStateListener) {
        listeners.remove(deviceStateListener);
    }

    /**
     * Turns state transitions into register or unregister calls on the wrapped DeviceRegistration.
     */
    private static final class DeviceManagerListenerAdapter implements
        DeviceStateListener {

        private final DeviceRegistration deviceManagerListener;

        public DeviceManagerListenerAdapter(
            DeviceRegistration deviceManagerListener) {
            this.deviceManagerListener = deviceManagerListener;
        }

        @Override
        public void stateChanged(int deviceId, DeviceState old,
            DeviceState current) {
            // Only changes that flip isConnected are passed on. For example, a move between two
            // states that both report not connected produces no call.
            if (old.isConnected() == current.isConnected()) {
                // ignore
                return;
            }
            if (current.isConnected()) {
                deviceManagerListener.registeredDevice(deviceId);
            } else {
                deviceManagerListener.unregisteredDevice(deviceId);
            }
        }

        /**
         * @return the deviceManagerListener
         */
        public DeviceRegistration getDeviceManagerListener() {
            return deviceManagerListener;
        }

    }

}
