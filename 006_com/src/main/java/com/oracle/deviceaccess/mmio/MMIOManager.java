package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.j2me.deviceaccess.PermissionAdapter;

import java.io.IOException;

/**
 * Provides static factory methods to obtain <code>MMIODevice</code> instances.
 *
 */
public class MMIOManager {

    /**
     * Static factory only; not instantiable.
     */
    private MMIOManager() {
    }

    /**
     * Get <code>MMIODevice</code> for the given ID.
     *
     * @param id the device ID of the requested <code>MMIODevice</code>
     * @return the <code>MMIODevice</code> with the given device ID
     * @throws IOException                         If an I/O error occurs
     * @throws PeripheralTypeNotSupportedException If known by connector, but not supported by this implementation
     * @throws PeripheralNotFoundException         If not known by connector
     * @throws PeripheralNotAvailableException     If already in use by another process
     */
    public static MMIODevice getDevice(int id) throws IOException, PeripheralTypeNotSupportedException,
            PeripheralNotFoundException, PeripheralNotAvailableException {

        // Negative IDs are rejected before the permission check, so they never reach the
        // permission layer.
        if (id < 0)
            throw new IllegalArgumentException("ID cannot be negative number");

        // Check permission
        PermissionAdapter.checkForPermission(4, String.valueOf(id));
        // A new device object is built on every call; repeated calls with one ID give distinct
        // objects, and opening a device already in use throws PeripheralNotAvailableException.
        return new MMIODeviceImpl(id);
    }

    /**
     * Get <code>MMIODevice</code> for the given name
     *
     * @param name name of the required <code>MMIODevice</code>
     * @return the <code>MMIODevice</code> with the given name
     * @throws IOException                         If an I/O error occurs
     * @throws PeripheralTypeNotSupportedException If known by connector, but not supported by this implementation
     * @throws PeripheralNotFoundException         If not known by connector
     * @throws PeripheralNotAvailableException     If already in use by another process
     */
    public static MMIODevice getDevice(String name) throws IOException, PeripheralTypeNotSupportedException,
            PeripheralNotFoundException, PeripheralNotAvailableException {
        // A null name is rejected before the permission check, which uses the name as its target.
        if (name == null)
            throw new NullPointerException("name cannot be null");

        // Check permission
        PermissionAdapter.checkForPermission(4, name);
        // Name lookup and availability checks happen in the device constructor; it throws the
        // exceptions listed above.
        return new MMIODeviceImpl(name);
    }

}
