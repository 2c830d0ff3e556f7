package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Device controller manager.
 */
public final class DeviceControllerManager implements DeviceManagerListener,
        DeviceControllerListener {

    /** Name of the external device. */
    private static final String EXTERNAL_DEVICE = "ExternalDevice";

    /** Logger. */
    private static final Logger LOGGER = Logger
            .getLogger(DeviceControllerManager.class);

    /** Map of registered device controllers indexed by device ID. */
    private final Map<Integer, DeviceController> deviceControllers;

    /** Device manager connector. */
    private DeviceManagerConnector deviceManagerConnector;

    /** Device connection factory. */
    private DeviceConnectionManager deviceConnectionFactory;

    /** Stopping flag. */
    private boolean stopping;

    /**
     * Constructor.
     */
    public DeviceControllerManager() {
        deviceControllers = new HashMap<Integer, DeviceController>();
    }

    public void setDeviceManagerConnector(
            final DeviceManagerConnector deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }

    public DeviceManagerConnector getDeviceManagerConnector() {
        return deviceManagerConnector;
    }

    public void setDeviceConnectionFactory(
            final DeviceConnectionManager deviceConnectionFactory) {
        this.deviceConnectionFactory = deviceConnectionFactory;
    }

    /**
     * Starts the device controller manager.
     * 
     * @throws UeiProxyException
     *                 when the manager cannot be started
     */
    public void start() throws UeiProxyException {
        deviceManagerConnector.addDeviceManagerListener(this);
    }

    /**
     * Stops the device controller manager.
     */
    public void stop() {
        // The stopping flag is set in the same locked block as the snapshot, so
        // getOrCreateDeviceController cannot add a controller that this loop would miss. Each
        // controller.stop() calls back controllerStopped, which removes from the map. Iterating
        // the map itself instead of a copy would therefore break.
        deviceManagerConnector.removeDeviceManagerListener(this);

        // Stop all the device controllers.
        DeviceController[] currentControllers;
        synchronized (this) {
            currentControllers = getCurrentControllers();
            stopping = true;
        }
        for (final DeviceController controller : currentControllers) {
            controller.stop();
        }
    }

    /**
     * Returns a device controller for the device having the specified ID. The
     * controller is first created if necessary.
     * 
     * @param deviceId
     *                registered device ID
     * @param params
     *                device profile parameters
     * @return device controller
     * @throws UeiProxyException
     *                 if the controller can't be created
     */
    public DeviceController getOrCreateDeviceController(final String deviceId,
            final String params[]) throws UeiProxyException {
        // Resolves the registry's string ID to the numeric ID used everywhere else.
        int deviceNumericId = deviceManagerConnector.getRegisteredDeviceId(deviceId);
        return getOrCreateDeviceController(deviceNumericId, params);
    }

    /**
     * Returns a device controller for the device having the specified ID. The
     * controller is first created if necessary. 
     * 
     * @param deviceId
     *                device ID
     * @param params
     *                device profile parameters                
     * @return device controller
     * @throws UeiProxyException
     *                 if the controller can't be created
     */
    public DeviceController getOrCreateDeviceController(final int deviceId,
            final String params[]) throws UeiProxyException {
        // Try to find the device controller.
        DeviceController controller;
        // Fast path only. connectDevice runs without the lock, so two threads may both connect.
        // The synchronized overload re-checks the map, so still only one controller is created per
        // device.
        synchronized (this) {
            controller = deviceControllers.get(deviceId);
            if (controller != null) {
                LOGGER.debug("Returning an existing device controller"
                        + " for device " + deviceId);
                return controller;
            }
        }

        // connect to device
        connectDevice(deviceId, params);

        // delegate for creation
        return getOrCreateDeviceController(deviceId);
    }

    /**
     * Returns a device controller for the device having the specified ID. The
     * controller is first created if necessary.
     * 
     * @param deviceId
     *                device ID
     * @return device controller
     * @throws UeiProxyException
     *                 if the controller can't be created
     */
    public synchronized DeviceController getOrCreateDeviceController(final int deviceId)
            throws UeiProxyException {
        // Try to find the device controller.
        DeviceController controller = deviceControllers.get(deviceId);
        if (controller != null) {
            LOGGER.debug("Returning an existing device controller"
                    + " for device " + deviceId);
            return controller;
        }

        // Checked under the manager lock together with the map lookup, so no controller is created
        // after stop() has taken its snapshot.
        verifyDeviceConnected(deviceId);
        verifyNotStopping();

        // Get a device object server connection.
        ObjectServerConnection objServerConnection;
        try {
            objServerConnection = deviceConnectionFactory
                    .openDeviceConnection(deviceId);
        } catch (Exception e) {
            throw new UeiProxyException("Failed to open device connection to"
                    + " device " + deviceId + "!", e);
        }

        // Create the device controller.
        final DeviceController newController = new DeviceController(deviceId,
                objServerConnection);
        // Registering as listener means the controller's stop() removes this entry, and the next
        // request then creates a fresh controller.
        deviceControllers.put(deviceId, newController);
        newController.addListener(this);
        return newController;
    }

    /**
     * Nothing to do, because the controller stops itself right after and controllerStopped handles
     * removal.
     */
    public void deviceDisconnected(final DeviceController controller) {
        // No action required.
    }

    public boolean isExternalDevice(final int deviceId) throws UeiProxyException {
        try {
            // A device is external when its skin name equals EXTERNAL_DEVICE. Any failure,
            // including a null adapter or null properties, becomes a UeiProxyException.
            return EXTERNAL_DEVICE.equals(deviceManagerConnector.getDeviceAdapter(deviceId)
                    .getDeviceProperties(deviceId).getSkin());
        } catch (Exception e) {
            throw new UeiProxyException("Failed to connect to device "
                    + deviceId + "!", e);
        }
    }

    public synchronized void controllerStopped(
            final DeviceController controller) {
        deviceControllers.remove(controller.getDeviceId());
        LOGGER.debug("Controller for device " + controller.getDeviceId()
                + " removed from the list");
    }

    /**
     * Connects to the device.
     * 
     * @param deviceId
     *                device ID
     * @param params
     *                device profile parameters                
     * @throws UeiProxyException
     *                 if the device can't be connected
     */
    private void connectDevice(final int deviceId, final String params[])
            throws UeiProxyException {
        // A null adapter fails inside the try and is rethrown as a UeiProxyException.
        final DeviceAdapter deviceAdapter = deviceManagerConnector.getDeviceAdapter(deviceId);
        try {
            deviceAdapter.connect(deviceId, params);
        } catch (Exception e) {
            throw new UeiProxyException("Failed to connect to device "
                    + deviceId + "!", e);
        }
    }

    /**
     * Stops current emulator running with device profile.
     * 
     * @param deviceId device ID
     * @throws UeiProxyException
     *                 if emulator can't be stopped
     */
    void stopEmulator(int deviceId) throws UeiProxyException {
        // A device without an adapter is treated as having nothing to stop.
        final DeviceAdapter deviceAdapter = deviceManagerConnector.getDeviceAdapter(deviceId);
        if (deviceAdapter != null) {
            deviceAdapter.stopEmulator(deviceId);
        }
    }
    
    /**
     * Determines whether there is any emulator running with given device.
     * 
     * @param deviceId device ID
     * @return <code>true</code> if there is emulator running
     * @throws UeiProxyException
     *                 if emulator state can't be determined
     */
    boolean isEmulatorRun(String deviceId) throws UeiProxyException {
        // Without an adapter the answer is false.
        boolean emulatorRun = false;
        int id = deviceManagerConnector.getRegisteredDeviceId(deviceId);
        final DeviceAdapter deviceAdapter = deviceManagerConnector.getDeviceAdapter(id);
        if (deviceAdapter != null) {
            emulatorRun = deviceAdapter.isEmulatorRun(id);
        }
        return emulatorRun;
    }
    

    /**
     * Verifies that the device is connected.
     * 
     * @param deviceId
     *                device ID
     * @throws UeiProxyException
     *                 when the device is not connected
     */
    private void verifyDeviceConnected(final int deviceId)
            throws UeiProxyException {
        if (!deviceManagerConnector.getDeviceStateManager().getDeviceState(deviceId)
                .isConnected()) {
            throw new UeiProxyException("Device " + deviceId + " is"
                    + " not connected!");
        }
    }

    /**
     * Verifies that the manager is not stopping.
     * 
     * @throws UeiProxyException
     *                 when the manager is stopping.
     */
    private void verifyNotStopping() throws UeiProxyException {
        // Called only while holding the manager lock, so the read is consistent with stop().
        if (stopping) {
            throw new UeiProxyException("Stopping in progress!");
        }
    }

    /**
     * Fetches current device controllers for synchronous closing.
     * 
     * @return array of device controllers
     */
    private DeviceController[] getCurrentControllers() {
        // The copy is needed because stopping controllers removes them from the map.
        final DeviceController[] currentControllers = new DeviceController[deviceControllers
                .size()];
        return deviceControllers.values().toArray(currentControllers);
    }

    // //////////////////////////////////////////////////////////////////////////
    // DeviceManagerListener implementation
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void deviceRegistered(int deviceId) {
        // No action required.
    }

    @Override
    public void deviceUnregistered(int deviceId) {
        // Unregistration is treated the same as a disconnection.
        notifyDeviceDisconnected(deviceId);
    }

    @Override
    public void managerDisconnected() {
        // No action required.
    }

    @Override
    public void deviceStateChanged(final int deviceId,
            final DeviceState oldState, final DeviceState newState) {
        // Only the new state matters, so repeated not-connected states trigger repeated calls.
        // DeviceController notifies its listeners only once.
        if (newState.isConnected()) {
            return;
        }

        notifyDeviceDisconnected(deviceId);
    }

    /**
     * The controller is called outside the manager lock, because its notification and stop make
     * remote calls and call back into controllerStopped.
     */
    private void notifyDeviceDisconnected(final int deviceId) {
        DeviceController controller;
        synchronized (this) {
            controller = deviceControllers.get(deviceId);
        }

        if (controller != null) {
            controller.notifyDeviceDisconnected();
        }
    }
}
