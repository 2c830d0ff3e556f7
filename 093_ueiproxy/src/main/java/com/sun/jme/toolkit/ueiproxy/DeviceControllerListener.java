package com.sun.jme.toolkit.ueiproxy;

/**
 * Listener of device controllers.
 */
public interface DeviceControllerListener {

    /**
     * Called when the controlled device is disconnected.
     *
     * @param deviceController device controller
     */
    void deviceDisconnected(DeviceController deviceController);

    /**
     * Called when the controller has been stopped.
     *
     * @param deviceController device controller
     */
    void controllerStopped(DeviceController deviceController);
}
