package com.sun.jme.remoting;

/**
 * Names known to a {@link RemotingHandler}: the objects it serves to the remote side and the
 * stub classes of the remote objects it asks for.
 */
public interface NamedObjectRegistry
{
    /** The local object served under this name, or null. */
    Object getRemotableObject(String name);

    /** The skeleton class of the object served under this name. */
    Class getObjectSkeletonClass(String name) throws CommException;

    /** The stub class for the remote object of this name. */
    Class getObjectStubClass(String name) throws CommException;
}
