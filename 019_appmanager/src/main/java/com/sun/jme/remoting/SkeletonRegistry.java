package com.sun.jme.remoting;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The local objects exported to the remote side, each under its own object id. Id 0 is the
 * remoting handler itself; a null reference travels as NULL_OBJECT_ID.
 */
public final class SkeletonRegistry
{
    static final int NULL_OBJECT_ID = -1;

    /**
     * Shared by every null local object. It is never put in the table, so it has no reference
     * count.
     */
    private static final ObjectSkeleton NULL_SKELETON = new ObjectSkeleton() {
        public int getObjectId()
        {
            return NULL_OBJECT_ID;
        }
    };

    private final RemotingHandler handler;
    private final Hashtable skeletons = new Hashtable();
    private int lastObjectId;

    SkeletonRegistry(RemotingHandler handler)
    {
        this.handler = handler;
    }

    /**
     * @return the skeleton that exports the local object, created on first use
     */
    public synchronized ObjectSkeleton getOrRegisterObjectSkeleton(Object localObject,
            Class skeletonClass)
    {
        if (localObject == null) {
            return NULL_SKELETON;
        }
        BasicObjectSkeleton skeleton = null;
        // A linear search by identity and skeleton class, so one object exported through one
        // skeleton class keeps a single id.
        for (Enumeration e = skeletons.elements(); e.hasMoreElements();) {
            BasicObjectSkeleton s = (BasicObjectSkeleton)e.nextElement();
            if (s.localObject == localObject && skeletonClass.isInstance(s)) {
                skeleton = s;
                break;
            }
        }
        if (skeleton == null) {
            try {
                skeleton = (BasicObjectSkeleton)skeletonClass.newInstance();
            } catch (Exception e) {
                // Thrown unchecked; executeCommand sends it back as the response to the lookup.
                throw new IllegalArgumentException("Cannot create " + skeletonClass.getName());
            }
            // Ids run 1, 2, 3 and so on, and are not reused after a removal.
            skeleton.init(++lastObjectId, localObject, handler);
            skeletons.put(new Integer(lastObjectId), skeleton);
        }
        // Every call counts one reference, including the call that creates the skeleton.
        if (skeleton instanceof RefCountingSkeleton) {
            ((RefCountingSkeleton)skeleton).addRefInternal();
        }
        return skeleton;
    }

    synchronized BasicObjectSkeleton getObjectSkeleton(int objectId)
    {
        return (BasicObjectSkeleton)skeletons.get(new Integer(objectId));
    }

    synchronized void removeObjectSkeleton(BasicObjectSkeleton skeleton)
    {
        skeletons.remove(new Integer(skeleton.getObjectId()));
    }
}
