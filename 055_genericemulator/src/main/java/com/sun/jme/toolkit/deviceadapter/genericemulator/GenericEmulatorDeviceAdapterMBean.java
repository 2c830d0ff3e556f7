package com.sun.jme.toolkit.deviceadapter.genericemulator;

import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;

/**
 * <p>Device adapter MBean interface.
 * {@link GenericEmulatorDeviceAdapter} class implements this interface,
 * which can be deployed as MBean.
 * </p>
 */
public interface GenericEmulatorDeviceAdapterMBean
    extends DeviceAdapter
{

}
