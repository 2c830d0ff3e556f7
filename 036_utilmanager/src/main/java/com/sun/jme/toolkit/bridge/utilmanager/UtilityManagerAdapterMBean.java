package com.sun.jme.toolkit.bridge.utilmanager;

import com.sun.jme.toolkit.device.utilmanager.api.UtilityException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManager;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManagerListener;

/**
 * Defines the attributes and methods for managing the
 * UtilityManagerAdapter.
 */
public interface UtilityManagerAdapterMBean extends UtilityManager {
    /**
     * Adds a listener of this UtilityManager at the same time
     * to be added as an observer of this UtilityManager to the server.
     *
     * @param utilityManagerListener listener to add
     * @throws UtilityException
     */
    public void addUtilityManagerListener(UtilityManagerListener utilityManagerListener) throws UtilityException;

    /**
     * Removes a listener from this UtilityManager at the same time
     * to be removed as an observer of this UtilityManager from the server.
     *
     * @param utilityManagerListener listener to remove
     * @throws UtilityException
     */
    public void removeUtilityManagerListener(UtilityManagerListener utilityManagerListener) throws UtilityException;
}
