/*
 * Holds one object's setup: names of its dependencies, its dependents and its parent, and applies
 * it at runtime. addToObjectConfigurations registers this configuration under its full name and
 * then any children under dotted names below it. initializeObject looks up the already-bound
 * instance, looks up the parent, runs the inherited field initialization and attaches the instance
 * to its parent when an attach method is set. flush and tryInvoke forward to the held instance.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.Flushable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Stores everything to initialize/start up an object.
 */
public class ObjectConfiguration extends BasicObjectConfiguration implements Flushable {
    /**
     * Optional dependencies to be used during starting order calculation
     */
    protected List<String> dependencies;

    /**
     * Objects depending on this one, see {@link ObjectGraphProcessor#consolidateDependencies()}.
     */
    protected List<String> dependents;

    /**
     * Represents parent relationship between beans
     */
    protected String parent;

    /**
     * Returns the live list, or null when nothing was added.
     */
    public List<String> getDependencies() {
        return dependencies;
    }

    /**
     * The list is created on first add; duplicate names are kept as given.
     */
    public void addDependency(String depends) {
        if (dependencies == null) {
            dependencies = new ArrayList<String>(1);
        }
        dependencies.add(depends);
    }

    /**
     * ObjectGraphProcessor adds here each configured object that lists this one as a dependency.
     */
    public void addDependent(String dependent) {
        if (dependents == null) {
            dependents = new ArrayList<String>(1);
        }
        dependents.add(dependent);
    }

    public List<String> getDependents() {
        return dependents;
    }
    
    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public void addToObjectConfigurations(Map<String, ObjectConfiguration> objectConfigurations, String name) {
        // The object takes the plain name; its children get name.child keys.
        objectConfigurations.put(name, this);
        maybeAddToObjectConfigurations(objectConfigurations, name);
    }

    void maybeAddToObjectConfigurations(Map<String, ObjectConfiguration> objectConfigurations, String name) {
        // Skips the inherited child walk when no children map was created.
        if (childrenDefinitions != null) {
            super.addToObjectConfigurations(objectConfigurations, name);
        }
    }

    /**
     * [RUNTIME] Initialize a single object: set the properties, attach to
     * its parent.
     */
    protected void initializeObject(String name, 
                                    Context namingContext,
                                    Properties environment,
                                    ContainerClassLoader basicLoader,
                                    Batch batch) throws Exception {
        // The instance must already be bound under name; initialization does not create it.
        Object newInstance = namingContext.lookup(name);
        Class<?> clazz = newInstance.getClass();

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Parent: " + parent);
        }
        
        // A parent name that is not bound yields null here instead of an exception; the error is
        // raised below only when an attach method is set.
        Object parentInstance = parent == null ? null : lookupParent(namingContext);
        initializeFields(
            newInstance, 
            clazz, 
            namingContext, 
            environment, 
            basicLoader, 
            parentInstance, 
            batch, 
            name);
        
        // Both an attach method and a parent name are needed; with a parent name but no attach
        // method, nothing is attached.
        if (parentAttachMethod != null && parent != null) {
            if (parentInstance == null) {
                throw new IllegalArgumentException("Cannot find parent object " + parent);
            }
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("attachInstanceToParent: " + name + "->" + parent + " " + parentAttachMethod);
            }
            attachInstanceToParent(newInstance, parentInstance, batch, parent, name);
        }
    }

    private Object lookupParent(Context namingContext) throws NamingException {
        try {
            return namingContext.lookup(parent);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ObjectConfiguration[" +
            "class=" + className + ',' +
            "parent=" + parent + ']';
    }

    /**
     * [RUNTIME]
     * Calls flush on the underlying object if the object implements
     * java.io.Flushable.
     */
    public void flush() throws IOException {
        // Objects that are not Flushable, including a null instance, are left alone.
        if (instance instanceof Flushable) {
            ((Flushable) instance).flush();
        }
    }    

    /**
     * [RUNTIME] Calls the named public no-argument method on the instance. Invoke
     * is a no-op if the object has no such method.
     */
    public void tryInvoke(String name, String methodName) throws Exception {
        tryInvoke(name, methodName, instance);
    }

    /**
     * Looks up a public no-argument method, inherited ones included. A missing method is skipped
     * silently; any other failure is logged and rethrown.
     */
    protected void tryInvoke(String name, String methodName, Object anInstance) throws Exception {
        Class<?> clazz = anInstance.getClass();
        try {
            Method method = clazz.getMethod(methodName);
            invoke(name, methodName, anInstance, method);
        } catch (NoSuchMethodException e) {
            // no such method: nothing to call
        } catch (Exception e) {
            LOGGER.error("Problem calling " + methodName + "() on " + name, e);
            throw e;
        }
    }

    protected void invoke(String name, String methodName, Object anInstance, Method method)
    throws InvocationTargetException, IllegalAccessException {
        LOGGER.debug("Calling " + methodName + " on " + name);
        // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
        method.invoke(anInstance);
        LOGGER.debug("Called " + methodName + " on " + name);
    }
}
