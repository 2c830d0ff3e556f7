/*
 * Whatever method is called on the proxy, loads the configured module names into a child of the
 * set namespace, casting the proxy to Properties to use as the environment.
 */
package com.sun.jme.toolkit.bootstrap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Properties;

public class ModuleLoader implements InvocationHandler {
    private Namespace namespace;
    private String[] modules;

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setModules(String[] modules) {
        this.modules = modules;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable {
        return namespace.load(modules, (Properties) proxy);        
    }
}
