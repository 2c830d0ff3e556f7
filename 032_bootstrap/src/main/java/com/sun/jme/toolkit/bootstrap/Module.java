/*
 * Abstract node in a tree of named modules; addToObjectConfigurations walks the children map
 * recursively, building dotted names so each node registers under its full path. Subclasses list
 * the modules they import.
 */
package com.sun.jme.toolkit.bootstrap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Module { 
    protected Map<String, Module> childrenDefinitions;
    
    /**
     * Must run before addToObjectConfigurations, which reads this map without a null check.
     */
    Map<String, Module> createChildrenDefinitions() {
        childrenDefinitions = new HashMap<String, Module>();
        return childrenDefinitions;
    }
    
    public void addToObjectConfigurations(Map<String, ObjectConfiguration> objectConfigurations, String prefix) {
        for (Map.Entry<String, Module> entry: childrenDefinitions.entrySet()) {
            Module childDirectory = entry.getValue();
            String name = entry.getKey();
            childDirectory.addToObjectConfigurations(objectConfigurations, name(prefix, name));
        }
    }

    static String name(String prefix, String baseName) {
        // Example: name("", "db") gives "db"; name("app", "db") gives "app.db".
        return (prefix == null || prefix.length() == 0) ? baseName : prefix + "." + baseName;
    }

    protected abstract List<String> getImportedModules();
}
