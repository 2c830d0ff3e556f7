package com.sun.jme.toolkit.deviceadapter.cldcdevice;

import com.sun.jme.emulator.cldc.MidletBridgeFactory;
import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.deviceadapter.genericdevice.DeviceConnection;
import com.sun.jme.toolkit.deviceadapter.genericdevice.GenericOdtDeviceAdapter;
import com.sun.jme.toolkit.deviceadapter.genericdevice.ProductParams;
import com.sun.jme.toolkit.devicedetection.odt.OdtProductAddress;

/**
 * Implementation of a CLDC device adapter (MBean).
 *
 */
public class CldcOdtDeviceAdapter extends GenericOdtDeviceAdapter implements CldcOdtDeviceAdapterMBean {
    private MidletBridgeFactory midletBridgeFactory;

    /**
    * Establishes a dependency on the midlet bridge factory.
    * @param midletBridgeFactory an mbean
    */
    public void setMidletBridgeFactory(MidletBridgeFactory midletBridgeFactory) {
        // Must be set before any connection is created, because createDeviceConnection calls the
        // factory without a null check.
        this.midletBridgeFactory = midletBridgeFactory;
    }

    /**
     * Creates a connection to the device.
     * @param id identity number
     * @param deviceId id of the device (can be null if the device is not known)
     * @param productAddress address of the device product instance
     * @param productParam generic product param (install id, runtime home...)
     */
    protected DeviceConnection createDeviceConnection(int id, ProductInstanceId deviceId, OdtProductAddress productAddress, ProductParams productParam) {

	// create a new connection
        CldcDeviceConnection connection = new CldcDeviceConnection(id, deviceId, productAddress, productParam, getDeviceWorkDir(id).getAbsolutePath());

        //set the debug proxy in the factory
        midletBridgeFactory.setDebugProxy(connection.getDebugProxy());
        // The factory holds the debug proxy of the most recently created connection; creating
        // another connection replaces it.
        return connection;
    }
}
