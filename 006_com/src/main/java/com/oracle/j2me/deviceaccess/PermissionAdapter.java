/*
 * Turns one of six numbered device-access actions into a named permission and checks that name,
 * joined with the target, through the platform AccessController. An action outside the numbered
 * range is refused with a SecurityException.
 */
package com.oracle.j2me.deviceaccess;

import com.sun.j2me.security.AccessController;

/* PermissionAdapter for embedded device access permission control.
 */
public final class PermissionAdapter {
	
	private final static int PERMACTION_MIN = 0;
	
    public final static int GPIO_PERMACTION_OPEN = 0;
    public final static int GPIO_PERMACTION_READ = 1;
    public final static int GPIO_PERMACTION_WRITE = 2;
    public final static int I2C_PERMACTION_OPEN = 3;
    public final static int MMIO_PERMACTION_OPEN = 4;
    public final static int SPI_PERMACTION_OPEN = 5;
    
    private final static int PERMACTION_MAX = 5;
    
    /**
     * Indexed by the action constants above, so the order of the entries must match their values.
     */
    private final static String[] NAMED_PERMISSION = {
    	"com.oracle.deviceaccess.gpio",
    	"com.oracle.deviceaccess.gpio.read",
    	"com.oracle.deviceaccess.gpio.write",
    	"com.oracle.deviceaccess.i2c",
    	"com.oracle.deviceaccess.mmio",
    	"com.oracle.deviceaccess.spi"
    };
    

	public static void checkForPermission(int permAction, String perm) {
		// Guards the array index. Any action outside 0 to 5 is treated as a security failure and
		// not as an index error.
		if (permAction < PERMACTION_MIN || permAction > PERMACTION_MAX) {
            throw new SecurityException("invalid action: " + permAction);
        }
		
		// For example SPI_PERMACTION_OPEN with target "3" checks "com.oracle.deviceaccess.spi 3".
		AccessController.checkPermission(
				NAMED_PERMISSION[permAction] + " " + perm, perm);
	}
	
}
