/*
 * Reads a class name from the main.class system property and runs that class's entry method by
 * reflection, loading the class through the container's class loader. main does nothing when the
 * property is unset. invokeMethod first tries a public static method that takes the container and
 * the arguments. Only when that lookup throws NoSuchMethodException does it fall back to a static
 * main(String[]).
 */
package com.sun.jme.toolkit.bootstrap;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class MainNamespace_Class extends MainNamespace {
    private static final Logger LOGGER = Logger.getLogger(MainNamespace_Class.class);
    
    protected static final String MAIN_CLASS_PROPERTY = "main.class";
    
    @Override
    protected void main(String[] commandLineArgs) throws Exception {
        String className = System.getProperty(MAIN_CLASS_PROPERTY);
        if (className != null) {
            runMainMethod(className, commandLineArgs);
        }
    }
    
    public void runMainMethod(String mainClassName, String[] commandLineArgs) throws Exception {
        LOGGER.info("Delegating to main() of " + mainClassName);
        invokeMethod(mainClassName, "main", commandLineArgs);
    }
    
    void invokeMethod(String mainClassName, String methodName, String[] commandLineArgs)
    throws Exception {
        // A null class or method name returns without loading anything.
        if (mainClassName == null || methodName == null) {
            return;
        }

        ContainerClassLoader classLoader = container.containerClassLoader;

        // Loads through the container's class loader, not this class's own loader; a
        // ClassNotFoundException propagates to the caller.
        Class<?> mainClass = classLoader.loadClass(mainClassName);
        Method mainMethod;
        try {
            // The container-aware form main(Container, String[]) is preferred and gets the
            // container as its first argument.
            mainMethod = mainClass.getMethod(methodName, Container.class, String[].class);
            LOGGER.debug("Calling method:" + methodName + " in class: " + mainClassName);
            // The null receiver works only for a static method; exceptions thrown by the target
            // arrive wrapped in InvocationTargetException.
            mainMethod.invoke(null, container, commandLineArgs);
        } catch (NoSuchMethodException ex) {
            // Fall back to a plain static main(String[])
            LOGGER.debug("Calling static void main(String[] arguments) in class: " + mainClassName);
            mainMethod = mainClass.getMethod("main", String[].class);
            // Wrapping the array in Object[] stops varargs invoke from spreading it; args
            // {"a","b"} would otherwise become two arguments and fail the call.
            mainMethod.invoke(null, new Object[] {commandLineArgs});
        }
    }
}
