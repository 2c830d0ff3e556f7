package com.sun.jme.remoting;

/**
 * A local object exported to the remote side under an object id.
 */
public interface ObjectSkeleton
{
    /**
     * Exported objects get ids from 1 upward; NULL_OBJECT_ID (-1) means a null reference.
     */
    int getObjectId();
}
