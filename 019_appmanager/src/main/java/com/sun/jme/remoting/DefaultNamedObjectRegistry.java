package com.sun.jme.remoting;

import java.util.Hashtable;

/**
 * Registry by name. The stub and skeleton of a remote interface <code>p.X</code> are the
 * generated classes <code>p.stubs.XStub</code> and <code>p.skeletons.XSkeleton</code>.
 */
public class DefaultNamedObjectRegistry implements NamedObjectRegistry
{
    private final Hashtable stubInterfaces = new Hashtable();
    /**
     * Both tables use the same name as key; registerRemotableObject always writes both of them.
     */
    private final Hashtable remotableObjects = new Hashtable();
    private final Hashtable remotableInterfaces = new Hashtable();

    /**
     * Tells which remote interface the remote object of this name implements.
     */
    public void registerObjectStubClass(String name, Class remoteInterface)
    {
        stubInterfaces.put(name, remoteInterface);
    }

    /**
     * Serves the object to the remote side under this name, through the skeleton of the
     * remote interface.
     */
    public void registerRemotableObject(String name, Object object, Class remoteInterface)
    {
        // Hashtable rejects null keys and values, so the name, object and interface must all be
        // non-null.
        remotableObjects.put(name, object);
        remotableInterfaces.put(name, remoteInterface);
    }

    public Object getRemotableObject(String name)
    {
        return remotableObjects.get(name);
    }

    public Class getObjectSkeletonClass(String name) throws CommException
    {
        return generatedClass(name, (Class)remotableInterfaces.get(name), "skeletons", "Skeleton");
    }

    public Class getObjectStubClass(String name) throws CommException
    {
        return generatedClass(name, (Class)stubInterfaces.get(name), "stubs", "Stub");
    }

    private static Class generatedClass(String name, Class remoteInterface, String pkg,
            String suffix) throws CommException
    {
        // A name that was never registered is reported here as a CommException.
        if (remoteInterface == null) {
            throw new CommException("No remote interface registered for " + name);
        }
        String iface = remoteInterface.getName();
        int dot = iface.lastIndexOf('.');
        // Example: interface a.b.Foo with "stubs" and "Stub" gives a.b.stubs.FooStub. A class in
        // the default package has dot -1 and gives stubs.FooStub.
        String className = iface.substring(0, dot + 1) + pkg + "."
                + iface.substring(dot + 1) + suffix;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new CommException("Missing class " + className);
        }
    }
}
