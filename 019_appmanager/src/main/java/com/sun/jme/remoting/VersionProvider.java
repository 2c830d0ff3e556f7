package com.sun.jme.remoting;

/**
 * Remote object that tells a version.
 */
public interface VersionProvider
{
    /**
     * The result comes back by value, as a Version written by its own sendObject.
     */
    Version getVersion() throws CommException;
}
