package com.sun.jme.toolkit.device.utilmanager.api;

/**
 * This is the base class exception for utility-related exceptions.
 */
public class UtilityException extends Exception
{
    //
    // Constructor
    //
    public UtilityException()
    {
    }

    /**
     * The message goes straight to Exception and is returned by getMessage.
     */
    public UtilityException(String s)
    {
        super(s);
    }
}
