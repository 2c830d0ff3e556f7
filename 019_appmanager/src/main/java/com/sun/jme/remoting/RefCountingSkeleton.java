package com.sun.jme.remoting;

/**
 * A skeleton that counts the references the remote side holds; it leaves the registry when the
 * count drops to 0. Each time the local object is sent counts as one reference.
 */
public abstract class RefCountingSkeleton extends BasicObjectSkeleton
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
            skeletonRegistry.removeObjectSkeleton(this);
        }
    }
}
