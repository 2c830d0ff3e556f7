package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * Implements the functionality to add a device address to the set
 * of device addresses that are periodically pinged. 
 * 
 */
public final class AddAddrCommand extends AddrManagerCommand {

    private final DeviceAddress deviceAddress;
    
    /**
     * Constructs the command object.
     * 
     * @param connector Object to use for connecting to Device Manager
     * @param deviceAddress Device address to add
     */
    public AddAddrCommand(final DeviceManagerConnector connector, 
                final DeviceAddress deviceAddress) {
        
        super(connector);
        this.deviceAddress = deviceAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int execute() throws UeiProxyException {
        DeviceAddressManager deviceAddressManager = getDeviceAddressManager();
        
        try {
            // The manager returns a reference count, so adding an address that is already present
            // raises its count instead of failing.
            int refCount = 
                deviceAddressManager.addDeviceAddress(this.deviceAddress);
                
            System.out.println(
                    "Device address " + this.deviceAddress + " added.");
            // A count of 1 means the address is new; only higher counts are reported as an
            // increase.
            if (refCount > 1) {
                System.out.println(
                    "(increased address reference count to " + refCount + ")");
            }
            return 0;
        } catch (RuntimeException e) {
            // Runtime failures from the remote manager are wrapped so that Main reports them and
            // exits with 1.
            throw new UeiProxyException(
                "Failed to add address " + this.deviceAddress + "!", e);
        }
    }
}
