package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Implements the functionality to list device addresses in the set
 * of device addresses that are periodically pinged. 
 * 
 */
public final class ListAddrCommand extends AddrManagerCommand {

    private final Class<? extends DeviceAddress> deviceAddressType;
    
    /**
     * Constructs the command object.
     * 
     * @param connector
     *            Object to use for connecting to Device Manager
     * @param deviceAddressType Address type to filter by. Supply
     *                          {@link DeviceAddress} for no filtering.
     */
    public ListAddrCommand(final DeviceManagerConnector connector, 
                final Class<? extends DeviceAddress> deviceAddressType) {
        
        super(connector);
        this.deviceAddressType = deviceAddressType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int execute() throws UeiProxyException {
        DeviceAddressManager deviceAddressManager = getDeviceAddressManager();
        
        try {
            final DeviceAddress[] deviceAddresses = 
                deviceAddressManager.getDeviceAddresses(this.deviceAddressType);
            Arrays.sort(deviceAddresses, new DeviceAddressComparator());
            
            for (DeviceAddress deviceAddress : deviceAddresses) {
                try {
                    // Each count is fetched separately after the list, so an address removed in
                    // the meantime may throw; that exception is swallowed so the rest are still
                    // listed.
                    int refCount = deviceAddressManager.getRefCount(deviceAddress);
                    
                    /*
                     * Possible that the referenced counted caught zero here
                     * and now we get back an exception.
                     */
                    if (refCount == 1) {
                        System.out.println(deviceAddress);
                    } else if (refCount > 1) {
                        System.out.println(
                                deviceAddress + " (reference count " + refCount 
                                + ")");
                    }
                } catch (RuntimeException e) {
                    // Device address was removed, do nothing.
                }                
            }
            
            return 0;
        } catch (RuntimeException e) {
            throw new UeiProxyException("Failed to list device addresses!", e);
        }
    }
    
    /**
     * Comparator for DeviceAddresses by their string representation.
     */
    private final static class DeviceAddressComparator
            implements Comparator<DeviceAddress> {
        
        @Override
        public final int compare(final DeviceAddress lhs, 
                                 final DeviceAddress rhs) {
            
            // Relies on toString never returning null; a null address in the array would throw
            // here and be reported as a listing failure.
            return lhs.toString().compareTo(rhs.toString());
        }
    }
}
