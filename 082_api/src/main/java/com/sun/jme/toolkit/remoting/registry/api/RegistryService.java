package com.sun.jme.toolkit.remoting.registry.api;

/**
 * This interface defines a registry service.  The service hands out
 * unique identifiers and lets bound objects be removed by name.
 */
public interface RegistryService {
    
    /**
     * Used to remove the object from the registry
     *
     * @param name the unique name the object is bound under
     */
    public void unbind(String name);
    
    /**
     * returns a unique id from this registry
     */
    public int getUniqueRegistryID();
}
