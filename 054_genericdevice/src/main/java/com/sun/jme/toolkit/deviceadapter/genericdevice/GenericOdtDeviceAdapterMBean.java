package com.sun.jme.toolkit.deviceadapter.genericdevice;

import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;

/**
 * This interface exposes management interface for
 * generic device adapters.
 */
public interface GenericOdtDeviceAdapterMBean extends DeviceAdapter {
}
