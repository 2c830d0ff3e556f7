package com.sun.jme.toolkit.aut;

/**
 * Implementation should always return null or false.
 */
public class DefaultUIDAccessor implements UIDAccessor {
	/** {@inheritDoc} */
	public String getSystemUID(String applicationID) { return null; }
	
	/** {@inheritDoc} */
	public boolean setSystemUID(String applicationID, String uid) {
		// Always reports failure, so no UID is stored at system level.
		return false;
	}
}
