package com.sun.jme.toolkit.device.utilmanager.api;

/**
 * This Exception is thrown when UtilityManager.startUtility is called and
 * the argument list (args) is not acceptable to the utility.
 */
public class UtilityArgumentsException extends UtilityException
{
    //
    // Constructors
    //
    public UtilityArgumentsException()
    {
    }

    /**
     * The message is passed unchanged to UtilityException, so callers catching the base type still
     * see the reason the arguments were rejected.
     */
    public UtilityArgumentsException(String s)
    {
        super(s);
    }
}
