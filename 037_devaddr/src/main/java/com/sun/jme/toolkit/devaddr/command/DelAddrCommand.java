/*
 * Removes one reference to a device address through the address manager that the inherited
 * connector fetches. The reference count is read first, and removal is called only when that count
 * is positive, so an unknown address gets a message instead of a removal attempt. Runtime failures
 * from the manager are wrapped in UeiProxyException; otherwise the exit code is 0.
 */
package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * Implements the functionality to remove a device address from the set
 * of device addresses that are periodically pinged. 
 * 
 */
public final class DelAddrCommand extends AddrManagerCommand {

    private final DeviceAddress deviceAddress;
    
    /**
     * Constructs the command object.
     * 
     * @param connector
     *            Object to use for connecting to Device Manager
     * @param deviceAddress Device address to remove
     */
    public DelAddrCommand(final DeviceManagerConnector connector, 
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
        
        // getDeviceAddressManager is called outside this try, so its own UeiProxyException passes
        // up unwrapped.
        try {
            final int refCount = 
                deviceAddressManager.getRefCount(this.deviceAddress);
            // A count of zero means the address is not registered.
            if (refCount > 0) {
                final int newRefCount = 
                    deviceAddressManager.removeDeviceAddress(this.deviceAddress);
                                            
                System.out.println(
                    "Device address " + this.deviceAddress + " removed.");
                // The count left after removal decides the extra note; for example, if removal
                // leaves 1, both lines print, and if it leaves 0, only the removed line prints.
                if (newRefCount > 0) {
                    System.out.println("(decreased address reference count to "
                        + newRefCount + ")");
                }
            } else {
                System.out.println(
                    "Failed to remove device address " + this.deviceAddress + 
                    ". The device address does not exist.");
            }
            // An address that does not exist still exits with 0, not an error code.
            return 0;
        } catch (RuntimeException e) {
            throw new UeiProxyException(
                "Failed to remove address " + this.deviceAddress + "!", e);
        }
    }
}
