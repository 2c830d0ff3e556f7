package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devaddr.Command;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * Abstract class that can be used to implement {@link Command} objects
 * that interact with the {@link DeviceAddressManager}.
 * 
 */
public abstract class AddrManagerCommand implements Command {
    
    private final DeviceManagerConnector deviceManagerConnector;
    
    /**
     * Constructor that will be called by subclasses.
     * 
     * @param deviceManagerConnector Object to use for connecting to DM.
     */
    protected AddrManagerCommand(
            final DeviceManagerConnector deviceManagerConnector) {

        this.deviceManagerConnector = deviceManagerConnector;
    }

    /**
     * Gets a {@link DeviceAddressManager} object from Device Manager.
     * 
     * @return Reference to {@code DeviceAddressManager} object 
     * @throws UeiProxyException in case of error
     */
    protected DeviceAddressManager getDeviceAddressManager() 
            throws UeiProxyException {
        
        // The connector returns an object that implements the requested DeviceAddressManager
        // interface; each call fetches it again, with no caching.
        return this.deviceManagerConnector.getObjectFromDeviceManager(
                    DeviceAddressManager.class, "DeviceAddressManager");
    }
}
