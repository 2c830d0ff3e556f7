package com.oracle.deviceaccess.spibus;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.j2me.deviceaccess.PermissionAdapter;

import java.io.IOException;

/**
 * The <code>SPIManager</code> API provides access to SPI slave devices connected to the SPI
 * controller on the platform.  To get access to the <code>SPISlave</code> instance user should ask the
 * <code>SPIManager</code> with specific id or name of the SPI slave device referred by
 * <code>SPISlave</code>.
 */
public class SPIManager {
	/**
	 * <code>SPIManager</code> must not be instantiated.
	 */
	private SPIManager(){}

	/**
	 * Returns the service provider for the SPI slave device
	 * corresponding to the specified <code>id</code>.
	 *
	 * @param id	Numeric ID for the SPI slave device
	 *
	 * @return  interface for the SPI slave device
	 *
	 * @throws IllegalArgumentException If the id is negative
	 * @throws IOException  If an I/O error occurs
	 * @throws PeripheralTypeNotSupportedException If the platform does not support the specified SPI slave device
	 * @throws PeripheralNotFoundException If the ID does not map to a valid peripheral on the platform
	 * @throws PeripheralNotAvailableException If the SPI slave device is current reserved and not accessible by the caller
	 */
	public static SPISlave getSlave(int id)
	    throws IOException, PeripheralTypeNotSupportedException,
		PeripheralNotFoundException, PeripheralNotAvailableException {
		
	    // Rejected before the permission check, so a negative id never reaches the access
	    // controller or the native open.
	    if (id < 0) {
	    	throw new IllegalArgumentException("ID cannot be negative number");
	    }
	    
	    // The permission name is the SPI prefix plus the decimal id, so policy entries must name
	    // devices by number here.
	    PermissionAdapter.checkForPermission(PermissionAdapter.SPI_PERMACTION_OPEN,
	    		String.valueOf(id));
	    
	    // Opening happens in the SPISlaveImpl constructor; a failed native open surfaces as an
	    // IOException, not a null.
	    return new SPISlaveImpl(id);
	}

	/**
	 * Returns the service provider for the SPI slave device
	 * corresponding to the specified <code>name</code>.
	 *
	 * @param name	name for the SPI slave device
	 *
	 * @return interface for the SPI slave device
	 *
	 * @throws NullPointerException If the name is null
	 * @throws IOException  If an I/O error occurs
	 * @throws PeripheralTypeNotSupportedException If the platform does not support the specified SPI slave device
	 * @throws PeripheralNotFoundException If the name does not map to a valid peripheral on the platform
	 * @throws PeripheralNotAvailableException If the SPI slave device is current reserved and not accessible by the caller
	 */
	public static SPISlave getSlave(String name)
	    throws IOException, PeripheralTypeNotSupportedException,
		PeripheralNotFoundException, PeripheralNotAvailableException {

	    // Checked explicitly so a null name never reaches the permission check or the native open
	    // by name.
	    if (name == null) {
	    	throw new NullPointerException("name cannot be null");
	    }

	    // Here the permission is keyed by the device name, so a slave opened by name and by id is
	    // checked against different targets.
	    PermissionAdapter.checkForPermission(PermissionAdapter.SPI_PERMACTION_OPEN,
	    		String.valueOf(name));
	    
		return new SPISlaveImpl(name);
	}
}
