package com.sun.jme.remoting;

import java.util.Hashtable;

/**
 * The stubs of the remote objects this side knows, by object id: one stub per remote object.
 */
public final class StubRegistry
{
    private final RemotingHandler handler;
    private final Hashtable stubs = new Hashtable();

    StubRegistry(RemotingHandler handler)
    {
        this.handler = handler;
    }

    /**
     * @return the stub of the remote object, or null for the id of a null reference
     */
    public synchronized Object getOrRegisterObjectStub(int objectId, Class stubClass)
    {
        if (objectId == SkeletonRegistry.NULL_OBJECT_ID) {
            return null;
        }
        Integer key = new Integer(objectId);
        BasicObjectStub stub = (BasicObjectStub)stubs.get(key);
        // This is also true when no stub is registered, since isInstance(null) is false. A stub of
        // another class under the same id is replaced.
        if (!stubClass.isInstance(stub)) {
            try {
                stub = (BasicObjectStub)stubClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create " + stubClass.getName());
            }
            stub.init(objectId, handler);
            stubs.put(key, stub);
        }
        // Every call counts one reference, including the call that creates the stub.
        if (stub instanceof RefCountingStub) {
            ((RefCountingStub)stub).addRefInternal();
        }
        return stub;
    }

    synchronized void removeObjectStub(BasicObjectStub stub)
    {
        Integer key = new Integer(stub.objectId);
        // Only the currently registered stub is removed, so a replaced stub that releases does not
        // remove its successor.
        if (stubs.get(key) == stub) {
            stubs.remove(key);
        }
    }
}
