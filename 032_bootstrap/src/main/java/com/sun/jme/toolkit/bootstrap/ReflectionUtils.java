package com.sun.jme.toolkit.bootstrap;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Finds the setters and add methods that configuration keys name.
 */
public class ReflectionUtils {

    /**
     * "foo" gives "setFoo".
     */
    public static String setterName(String fieldName) {
        // Only the first character is upper-cased. An empty fieldName throws
        // StringIndexOutOfBoundsException.
        return "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    }

    /**
     * The public one-argument method set<CODE>FieldName</CODE>.
     */
    public static Method setterMethod(Class clazz, String fieldName) throws NoSuchMethodException {
        String name = setterName(fieldName);
        for (Method method : clazz.getMethods()) {
            // Bridge methods are skipped so that a generic override yields the method with its
            // declared parameter type. If several one-argument overloads exist, the first in
            // getMethods order wins.
            if (method.getName().equals(name) && method.getParameterTypes().length == 1 && !method.isBridge()) {
                return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    public static Type fieldType(Method setter) {
        // The generic type, so a List<String> parameter keeps its argument for
        // fieldGenericParameters.
        return setter.getGenericParameterTypes()[0];
    }

    /**
     * The classes of the type arguments of a parameterized type; Object for an argument that is
     * no class.
     */
    public static Class[] fieldGenericParameters(Type type) {
        // type must be parameterized; any other type throws ClassCastException.
        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        Class[] result = new Class[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            Type argument = arguments[i];
            if (argument instanceof ParameterizedType) {
                // Example: Map<String, List<Integer>> gives {String, List}. A wildcard or a type
                // variable gives Object.
                argument = ((ParameterizedType) argument).getRawType();
            }
            result[i] = argument instanceof Class ? (Class) argument : Object.class;
        }
        return result;
    }

    /**
     * The public one-argument method of the parent class with the given name that takes the child.
     */
    public static Method findAddMethod(String methodName, Class parentClass, Class childClass) {
        for (Method method : parentClass.getMethods()) {
            Class[] parameters = method.getParameterTypes();
            // The first match in getMethods order wins. The parameter may be any supertype of
            // childClass.
            if (method.getName().equals(methodName) && parameters.length == 1 && parameters[0].isAssignableFrom(childClass)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No method " + methodName + "(" + childClass.getName() + ") in " + parentClass.getName());
    }
}
