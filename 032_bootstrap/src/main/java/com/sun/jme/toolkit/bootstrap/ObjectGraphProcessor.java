package com.sun.jme.toolkit.bootstrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Orders object configurations by their dependencies and visits them in that order.
 */
public class ObjectGraphProcessor {
    private static final Logger LOGGER = Logger.getLogger(ObjectGraphProcessor.class);
    
    /**
     * JNDI naming context, typically holds objects by name.
     */
    protected Context namingContext;

    /**
     * Key=namespace.name, Value=definition
     */
    protected Map<String, ObjectConfiguration> objectConfigurations;

    /**
     * Sort order
     */
    transient List<String> order;

    static final int STATE_INITIALIZED = 1;
    static final int STATE_CREATED = 2;
    static final int STATE_STARTED = 3;

    /**
     * State, helper used during object initialization.
     */
    transient Map<String, Integer> states;   

    public void setNamingContext(Context namingContext) {
        this.namingContext = namingContext;
    }

    /*
     * Resets all states, merges dependents with dependencies and records
     * the order in which the objects get visited.
     */
    void calculateOrder() throws Exception {
        this.order = new ArrayList<String>();
        this.states = new HashMap<String, Integer>();
        for (String name : objectConfigurations.keySet()) {
            // Every object starts in state 0, which is not one of the STATE_ values, so the first
            // pass sees all of them as unprocessed.
            this.states.put(name, 0);
        }
        // Dependencies are merged first, so the sort respects both directions of each dependency
        // edge.
        consolidateDependencies();
        LOGGER.info("Calculating order...");
        visitObjects(new SortOrderLogger(), STATE_INITIALIZED, true);
        LOGGER.info("Calculated order");
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Order: " + order);
        }
    }

    /**
     * [RUNTIME] Merge dependents/depends for convenience
     */
    void consolidateDependencies() {
        LOGGER.info("Consolidating dependencies...");
        for (String name : objectConfigurations.keySet()) {
            LOGGER.debug("Consolidating dependencies for " + name);
            ObjectConfiguration oc = objectConfigurations.get(name);
            // Dependents are copied into dependencies before dependencies are turned into
            // dependents. Entries added in this loop to objects visited later are then mirrored
            // back when those objects are processed.
            duplicateDependentsAsDependencies(name, oc);
            duplicateDependenciesAsDependents(name, oc);
        }
        LOGGER.info("Consolidated dependencies...");
    }

    /**
     * [RUNTIME] Add this object to the dependents of each of its dependencies
     * that is configured here.
     * @param name 
     * @param oc 
     */
    void duplicateDependenciesAsDependents(String name, ObjectConfiguration oc) {
        List<String> dependencies = oc.getDependencies();
        if (dependencies != null) {
            for (String dependencyName : dependencies) {
                ObjectConfiguration baseObject = objectConfigurations.get(dependencyName);
                
                Object dependencyInstance = safeLookup(dependencyName);
                if (baseObject != null) {
                    /* An existing dependency */
                    if (dependencyInstance != null) {
                        // A configured dependency must not already be bound in the naming context;
                        // an existing binding would mean the object was created twice.
                        throw new IllegalArgumentException("An object " + dependencyName + " is already initialized!");
                    }                    
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("Adding dependent to " + dependencyName + ": [" + name + " depends on " + dependencyName + "]");
                    }
                    baseObject.addDependent(name);
                } else {
                    // A dependency that is not configured here must already exist in the naming
                    // context, for example from a parent namespace.
                    if (dependencyInstance == null) {
                        throw new IllegalArgumentException("Cannot find dependency object: " + dependencyName);
                    }
                }
            }
        }
    }

    /**
     * [RUNTIME] Add each dependent to dependencies of an object inside this context.
     * @param name 
     * @param oc 
     */
    void duplicateDependentsAsDependencies(String name, ObjectConfiguration oc) {
        List<String> dependents = oc.getDependents();
        if (dependents != null) {
            for (String derivedName : dependents) {
                ObjectConfiguration derivedObject = objectConfigurations.get(derivedName);
                if (derivedObject == null) {
                    // A dependent must be configured in this same batch.
                    throw new IllegalStateException("Invalid configuration: object " + derivedName + " was not found!");
                }
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Adding dependent to " + name + ": [" + derivedName + " depends on " + name + "]");
                }
                derivedObject.addDependency(name);
            }
        }
    }

    private Object safeLookup(String name) {
        try {
            return namingContext.lookup(name);
        } catch (NamingException e) {
            // Any naming failure is treated as "not bound".
            return null;
        }
    }

    /**
     * Iterate over the entire object hierarchy, calling callback. Passes are
     * repeated until one processes no object; an object is processed once all
     * of its dependencies (or dependents) have the given state.
     */
    void visitObjects(Callable callback, int callbackState, boolean useDependencies) throws Exception {
        // Only one traversal runs at a time on this processor, because the states map is shared.
        synchronized (traversalLock) {
            try {
                // Each pass handles every object whose prerequisites are done. Objects in a cycle
                // are never processed, and the loop ends silently when a pass makes no progress.
                while (true) {
                    boolean inProgress = false;
                    for (String name : objectConfigurations.keySet()) {
                        LOGGER.trace("Processing " + name);
                        ObjectConfiguration oc = objectConfigurations.get(name);
                        List<String> configurationItems = useDependencies ? oc.getDependencies() : oc.getDependents();
                        int objectState = states.get(name);
                        // The states must hold an Integer for every configured name, or unboxing
                        // throws NullPointerException.
                        if (objectState == callbackState) {
                            LOGGER.trace("Skipping " + name + ", already processed");
                            continue;
                        }
                        if (allObjectsHaveState(configurationItems, callbackState)) {
                            callback.invoke(name);
                            states.put(name, callbackState);
                            inProgress = true;
                        } else {
                            LOGGER.trace("Will process " + name + " later, waiting for dependencies");
                        }
                    }
                    if (!inProgress) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Exceptions from callbacks are logged and passed on to the caller, which ends the
                // traversal early.
                LOGGER.error(e, e);
                throw e;
            }
        }
    }

    /**
     * [RUNTIME] Do all the listed objects known here have the given state?
     * @param configurationItems List of dependents or dependencies of BasicObjectConfiguration bean
     * @param state State to check for.
     * @return True if every listed object that is configured here has the given state.
     */
    boolean allObjectsHaveState(List<String> configurationItems, int state) {
        if (configurationItems == null || configurationItems.size() == 0) {
            LOGGER.trace("No dependencies");
            return true;
        }
        
        LOGGER.trace("Checking dependencies:");
        LOGGER.trace(configurationItems);
        for (String dependency : configurationItems) {
            BasicObjectConfiguration oc = objectConfigurations.get(dependency);
            if (oc == null) {
                // Names that are not configured here, such as objects found in the naming context,
                // do not block processing.
                continue;
            }
            int depState = states.get(dependency);
            if (depState != state) {
                return false;
            }
        }
        
        return true;
    }

    interface Callable {
        void invoke(String name) throws Exception;
    }

    /**
     * Sort order
     */
    class SortOrderLogger implements Callable {
        /**
         * Called in dependency order, so the order list ends up sorted topologically.
         */
        public void invoke(String name) throws Exception {
            order.add(name);
        }
    }

    private final Object traversalLock = new Object();

}
