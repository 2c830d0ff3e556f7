package com.sun.jme.toolkit.aut;

/**
 * Interface for Accessor to the underlying class responsible for OS <b>system level</b> storing 
 * and retrieving the UID. 
 * Do take care of the thread safety if necessary.
 */
public interface UIDAccessor {
	/**
	 * Gets the UID from a <b>system level</b> storage.
	 * 
	 * @param applicationID An unique identifier of the application that stored the UID.
	 * @return A String instance that contains the UID or null if the 
	 * API doesn't support storing/retrieving it.
	 */
	public String getSystemUID(String applicationID);
	
	 /**
     * Sets the UID in the <b>system level</b> storage.
     * 
     * @param applicationID An unique identifier of the application
     * @param uid String instance that contains the UID.
     */
    public boolean setSystemUID(String applicationID, String uid);
    
}
