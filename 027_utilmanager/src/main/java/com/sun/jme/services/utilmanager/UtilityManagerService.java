package com.sun.jme.services.utilmanager;

import com.sun.jme.remoting.CommException;

/**
 * Remote utility manager of the Java ME side: the utilities it knows and the instances it runs.
 * An instance returned by the service holds one reference for the caller, freed by release.
 */
public interface UtilityManagerService {

    void addUtilityStateObserver(UtilityStateObserver observer) throws CommException;

    void removeUtilityStateObserver(UtilityStateObserver observer) throws CommException;

    /**
     * @return the description, or null if there is no such utility
     */
    UtilityDescription getUtilityDescription(String utilityName) throws CommException;

    UtilityDescription[] getUtilityDescriptions() throws CommException;

    /**
     * The instance comes with a reference for the caller, to be freed by release.
     */
    UtilityInstance getUtilityInstance(int instanceId) throws CommException;

    UtilityInstance[] getUtilityInstances() throws CommException;

    /**
     * The started instance holds the caller's reference; arguments become its getArguments.
     */
    UtilityInstance startUtility(String utilityName, String[] arguments) throws CommException, UtilityException;
}
