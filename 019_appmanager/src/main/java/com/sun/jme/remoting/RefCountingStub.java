package com.sun.jme.remoting;

/**
 * A stub that counts the references this side holds; the stub leaves the registry when the
 * count drops to 0. Each time the remote object reaches this side counts as one reference.
 */
public abstract class RefCountingStub extends BasicObjectStub
{
    private int refCount;

    protected synchronized void addRefInternal()
    {
        refCount++;
    }

    protected void releaseInternal()
    {
        boolean last;
        // The registry removal runs outside this monitor. The registry holds its own lock while it
        // calls addRefInternal, so nesting the locks the other way round could deadlock.
        synchronized (this) {
            last = --refCount <= 0;
        }
        if (last) {
            stubRegistry.removeObjectStub(this);
        }
    }
}
