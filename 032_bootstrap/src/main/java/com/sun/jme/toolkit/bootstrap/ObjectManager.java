/*
 * Declares the factory step that creates an object for a configuration and name, using the given
 * class loader.
 */
package com.sun.jme.toolkit.bootstrap;

/**
 * Constructs objects for object configurations.
 */
public interface ObjectManager {
    public Object instantiate(BasicObjectConfiguration oc, String name, ClassLoader basicLoader) throws ClassNotFoundException, IllegalAccessException, InstantiationException;    
}
