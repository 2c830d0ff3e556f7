package com.sun.jme.toolkit.deviceadapter.cldcdevice;

import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;

/**
 * Interface for a CLDC device adapter (the MBean management interface).
 * @see com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter
 */
public interface CldcOdtDeviceAdapterMBean extends DeviceAdapter {
}
