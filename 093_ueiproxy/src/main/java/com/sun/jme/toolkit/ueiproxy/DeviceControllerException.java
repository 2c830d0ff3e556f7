/*
 * An exception tied to one device, whose message has the device ID filled in before it reaches the
 * superclass and whose ID stays readable afterwards.
 */
package com.sun.jme.toolkit.ueiproxy;

/**
 * Device controller exception.
 */
public class DeviceControllerException extends UeiProxyException {

    /** Controlled device ID. */
    private final int deviceId;

    public DeviceControllerException(final int deviceId, final String message) {
        super(formatMessage(message, deviceId));
        this.deviceId = deviceId;
    }

    public DeviceControllerException(final int deviceId, final String message,
            final Throwable e) {
        super(formatMessage(message, deviceId), e);
        this.deviceId = deviceId;
    }

    public final int getDeviceId() {
        return deviceId;
    }

    private static String formatMessage(final String message,
            final int deviceId) {
        // Every "%DEVICE_ID%" is replaced with the decimal ID, so "device %DEVICE_ID%!" with ID 7
        // becomes "device 7!"; a message without the token passes through unchanged.
        return message.replace("%DEVICE_ID%", Integer.toString(deviceId));
    }
}
