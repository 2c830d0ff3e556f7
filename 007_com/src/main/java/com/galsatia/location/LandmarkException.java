package com.galsatia.location;

/**
 * This class is used to notify an error condition of the LandmarkStore object.
 * It receives as a parameter the string explaining the exception.
 * 
 * @see com.galsatia.location.LandmarkException
 */
public class LandmarkException extends Exception
{
/**
 * Constructs an exception with detail message "null".
 */
    public LandmarkException()
    {
        // With no message given, getMessage() returns null.
        super();
    }
/**
 * Constructs an exception with a detail message. The detailed message is saved for 
 * later retrieval by the Throwable.getMessage()
 * 
 * @param s the detailed message for this exception
 * 
 * @see com.galsatia.location.LandmarkException#LandmarkException(String) 
 */
    public LandmarkException(String s)
    {
        // The text given here is what getMessage() returns later.
        super(s);
    }
}
