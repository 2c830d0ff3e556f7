package com.sun.jme.toolkit.device.utilmanager.api;

/**
 * This is the exception that results from trying to execute an
 * unknown utility.  This exception is thrown in response to
 * a request by UtilityManager.startUtility.
 */
public class UtilityNotFoundException extends UtilityException
{
    //
    // Constructors
    //
    public UtilityNotFoundException()
    {
    }

    /**
     * Carries the message to UtilityException, so a single catch of the base type around
     * startUtility also covers an unknown utility name.
     */
    public UtilityNotFoundException(String s)
    {
        super(s);
    }

} // end of class UtilityNotFoundException
