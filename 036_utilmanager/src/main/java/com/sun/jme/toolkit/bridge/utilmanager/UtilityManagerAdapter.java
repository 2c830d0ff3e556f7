package com.sun.jme.toolkit.bridge.utilmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.utilmanager.UtilityArgumentsException;
import com.sun.jme.services.utilmanager.UtilityDescription;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.services.utilmanager.UtilityNotFoundException;
import com.sun.jme.services.utilmanager.UtilityStateObserver;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter that communicates with the UtilityManagerService on the JME
 * device and the UtilityManager on JSE.
 */
public class UtilityManagerAdapter implements UtilityStateObserver, UtilityManagerAdapterMBean {
    
    /** The associated instance of the JME UtilityManagerService */
    private final transient UtilityManagerService utilityManagerJmeService;

    /** Utility instances started through this adapter */
    private final transient Map<Integer, UtilityInstance> instances = new HashMap<Integer, UtilityInstance>();

    /** Listeners registered with this adapter */
    private final transient List<UtilityManagerListener> listeners = new ArrayList<UtilityManagerListener>();

    /**
     * Instance of UM adapter should be obtained and initialized here.
     *
     * @param utilityManagerService instance of UtilityManagerService running on the device
     */
    public UtilityManagerAdapter(UtilityManagerService utilityManagerService) {
        this.utilityManagerJmeService = utilityManagerService;
    }

    /**
     * Adds a listener of this UtilityManager.
     *
     * @param utilityManagerListener listener to add
     * @throws UtilityException 
     */
    public final void addUtilityManagerListener(UtilityManagerListener utilityManagerListener) throws UtilityException {
        try {
            this.utilityManagerJmeService.addUtilityStateObserver(this);
            // The observer is registered with the device service on every add, before the listener
            // is stored, so a failed remote call leaves the local list unchanged.
            this.listeners.add(utilityManagerListener);
        } catch(CommException e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Removes a listener from this UtilityManager.
     *
     * @param utilityManagerListener listener to remove
     * @throws UtilityException 
     */
    public final void removeUtilityManagerListener(UtilityManagerListener utilityManagerListener) throws UtilityException {
        try {
            // The device observer is removed on every removal, even if other listeners remain
            // registered here; the local list is only updated if the remote call succeeds.
            this.utilityManagerJmeService.removeUtilityStateObserver(this);
            this.listeners.remove(utilityManagerListener);
        } catch(CommException e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets the list of utilities accessible by this manager.
     *
     * @return the list of utilities
     * @throws UtilityException
     */
    public String[] getUtilities()
            throws UtilityException {
        try {
            UtilityDescription[] descriptions = this.utilityManagerJmeService.getUtilityDescriptions();
            String[] names = new String[descriptions.length];
            // The result keeps the order and length of the device's description array; an empty
            // array gives an empty result.
            for(int i = 0; i < descriptions.length; i++)
                names[i] = descriptions[i].getUtilityName();
            return names;
        } catch (CommException e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Determines if the specified utility exists.
     *
     * @param utility utility to check
     * @return <code>true</code> if the utility exists,<br />
     *          <code>false</code> otherwise.
     * @throws UtilityException
     */
    public boolean utilityExists(String utility)
            throws UtilityException {
        try {
            // Any failure, not only a communication error, is rethrown as a UtilityException, so a
            // lookup error is reported as an exception rather than as false.
            return this.utilityManagerJmeService.getUtilityDescription(utility) != null;
        } catch (Exception ue) {
            throw new UtilityException(ue.getMessage());
        }
    }

    /**
     * Gets information about the specified utility.
     *
     * @return the description of a utility
     * @throws UtilityException
     */
    public String utilityHelp(String utility)
            throws UtilityException {
        try {
            UtilityDescription description = this.utilityManagerJmeService.getUtilityDescription(utility);
            // A null description for an unknown utility causes a NullPointerException here, which
            // the catch turns into a UtilityException.
            return description.getUtilityHelp();
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets the instances of utilities running on the device.
     *
     * @return the instances of utilities
     * @throws UtilityException
     */
    public int[] getInstances()
            throws UtilityException {
        try {
            UtilityInstance[] instances = this.utilityManagerJmeService.getUtilityInstances();
            int[] ids = new int[instances.length];
            for(int i = 0; i < instances.length; i++) {
                UtilityInstance instance = instances[i];
                ids[i] = instance.getInstanceId();
                // Each device-side instance is released once its id has been read; only the ids
                // leave this method.
                instance.release();
            }
            return ids;
        } catch (CommException e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Starts the specified utility with the specified arguments.
     *
     * @return the instanceId of the utility
     * @param utility name of the utility
     * @param args arguments for the utility
     * @throws UtilityArgumentsException 
     * @throws UtilityNotFoundException
     * @throws UtilityException
     */
    public int startUtility(String utility, String[] args)
            throws UtilityException {
        try {
            UtilityInstance instance = this.utilityManagerJmeService.startUtility(utility, args);
            int instanceId = instance.getInstanceId();
            // Instances started here are kept open in the map until release(int) is called, so the
            // other per-instance calls can reuse them without another remote lookup.
            this.instances.put(instanceId, instance);
            return instanceId;
        } catch (UtilityArgumentsException e) {
            // Device-side argument and not-found exceptions are mapped to their toolkit API types
            // of the same name; these catches must come before the general Exception catch.
            throw new com.sun.jme.toolkit.device.utilmanager.api.UtilityArgumentsException(e.getMessage());
        } catch (UtilityNotFoundException e) {
            throw new com.sun.jme.toolkit.device.utilmanager.api.UtilityNotFoundException(e.getMessage());
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Releases the specified instance of this utility.
     *
     * @param instanceId instanceId of the utility
     * @throws UtilityException
     */
    public void release(int instanceId)
            throws UtilityException {
        try {
            // An id that was not started through this adapter gives null here, and the resulting
            // NullPointerException is turned into a UtilityException.
            UtilityInstance instance = this.instances.remove(instanceId);
            instance.release();
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets the name of this utility.
     *
     * @return the name of this utility
     * @throws UtilityException
     */
    public String getUtilityName(int instanceId)
            throws UtilityException {
        try {
            //Use the instance if running locally, otherwise just the instanceId
            UtilityInstance instance = this.instances.get(instanceId);
            if(instance != null)
                return instance.getUtilityName();
            else {
                // An instance fetched only for this call is released before returning, so no
                // device-side reference is kept for ids this adapter does not own.
                instance = this.utilityManagerJmeService.getUtilityInstance(instanceId);
                String utilityName = instance.getUtilityName();
                instance.release();
                return utilityName;
            }
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets the state of this utility .
     *
     * @return state of this utility
     * @throws UtilityException
     */
    public int getState(int instanceId) throws UtilityException {
        try {
            //Use the instance if running locally, otherwise just the instanceId
            UtilityInstance instance = this.instances.get(instanceId);
            if(instance != null)
                return instance.getState();
            else {
                instance = this.utilityManagerJmeService.getUtilityInstance(instanceId);
                int state = instance.getState();
                instance.release();
                return state;
            }
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Cancels this utility instance.
     *
     * @throws UtilityException
     */
    public void cancel(int instanceId)
            throws UtilityException {
        try {
            //Use the instance if running locally, otherwise just the instanceId
            UtilityInstance instance = this.instances.get(instanceId);
            if(instance != null)
                instance.cancel();
            else {
                instance = this.utilityManagerJmeService.getUtilityInstance(instanceId);
                // Cancelling does not release an instance held in the map; it stays until
                // release(int) is called.
                instance.cancel();
                instance.release();
            }
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets arguments for this utility instance.
     *
     * @return arguments for this utility instance
     * @throws UtilityException
     */
    public String[] getArguments(int instanceId)
            throws UtilityException {
        try {
            //Use the instance if running locally, otherwise just the instanceId
            UtilityInstance instance = this.instances.get(instanceId);
            if(instance != null)
                return instance.getArguments();
            else {
                instance = this.utilityManagerJmeService.getUtilityInstance(instanceId);
                String[] arguments = instance.getArguments();
                instance.release();
                return arguments;
            }
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }
    }

    /**
     * Gets the return value of this utility instance.
     *
     * @return return value of this utility instance
     * @throws UtilityException
     */
    public String getReturnValue(int instanceId)
            throws UtilityException {
        try {
            //Use the instance if running locally
            UtilityInstance instance = this.instances.get(instanceId);
            // Only instances started through this adapter are looked up; any other id gives null
            // and ends in a UtilityException.
            return instance.getReturnValue();
        } catch (Exception e) {
            throw new UtilityException(e.getMessage());
        }    
    }

    // Implement UtilityStateObserver interface

    /** 
     * Notifies the registered listeners of a utility instance state change.
     * @param instanceId instanceId notifying of state change
     * @param newState the new state that the instance has changed to
     */
    public void notifyStateChanged(int instanceId, int newState) throws CommException {
        //Notify all listeners that a utility state changed
        synchronized(this.listeners) {
            // The list is read under its own lock, but add and remove change it without that lock,
            // so calls that change listeners while a notification is in progress are not kept out.
            for(int i = 0; i < this.listeners.size(); i++)
                this.listeners.get(i).notifyStateChanged(instanceId, newState);
        }
    }
}
