package com.sun.jme.remoting;

/**
 * Thrown when the communication with the remote side fails.
 */
public class CommException extends Exception
{
    /**
     * With this constructor, getMessage() returns null.
     */
    public CommException()
    {
    }

    public CommException(String message)
    {
        super(message);
    }
}
