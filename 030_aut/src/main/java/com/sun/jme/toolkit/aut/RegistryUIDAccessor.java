/*
 * Stores and reads a per-product UID string in the Windows registry, under a key built from a
 * fixed vendor prefix plus the product short name and a value named UID. Reads and writes use the
 * same hive number, key path and value name, so a UID stored by setSystemUID for a short name is
 * what getSystemUID returns for that name. Failures are logged at debug level and returned as null
 * or false rather than thrown.
 */
package com.sun.jme.toolkit.aut;

import com.sun.jme.toolkit.util.winreg.WindowsRegistry;

import org.apache.log4j.Logger;

/**
 * Implementation which works with Windows registry.
 */
public class RegistryUIDAccessor implements UIDAccessor {
    private static final String J2ME_SDK_UID_REGISTRY_KEY = "UID";
    private static final String J2ME_SDK_REGISTRY_KEY = "Software\\Sun Microsystems, Inc.\\";
    private static final Logger LOGGER =
            Logger.getLogger(RegistryUIDAccessor.class);

    /**
     * @see UIDAccessor#getSystemUID
     */
    public String getSystemUID(final String shortName) {
        // Stays null when the short name is null or the registry call throws, so the caller gets
        // null rather than an exception.
        String uid = null;

        try {
            String productShortName = shortName;

            if (productShortName == null) {
                throw new Exception("Can't figure out product short name!");
            }

            // For a short name "sdk", the key becomes the prefix followed directly by "sdk", with
            // no trailing separator.
            String keyPath = J2ME_SDK_REGISTRY_KEY + productShortName;
            WindowsRegistry registry = WindowsRegistry.getInstance();
            uid =
                    registry.getStringValue(2, keyPath,
                            J2ME_SDK_UID_REGISTRY_KEY);
        } catch (Exception e) {
            LOGGER.debug("Cannot access UID in registry. Cause is: " +
                    e.getMessage());
        }

        return uid;
    }

    /**
     * @see UIDAccessor#setSystemUID
     */
    public boolean setSystemUID(final String shortName, final String instanceId) {
        // Both arguments are checked before the registry is touched. Throwing inside the try sends
        // these cases to the same catch as registry failures, so they all give false.
        try {
            if (instanceId == null) {
                throw new Exception("Instance ID can't be null!");
            }

            String productShortName = shortName;

            if (productShortName == null) {
                throw new Exception("Can't figure out product short name!");
            }

            String keyPath = J2ME_SDK_REGISTRY_KEY + productShortName;
            WindowsRegistry registry = WindowsRegistry.getInstance();
            registry.setStringValue(2, keyPath,
                    J2ME_SDK_UID_REGISTRY_KEY, instanceId);
            return true;
        } catch (Exception e) {
            LOGGER.debug("Cannot store UID into registry. Cause is: " +
                    e.getMessage());
        }

        return false;
    }
}
