package com.sun.jme.toolkit.device.appmanager;

/**
 * The AppManagerException type is used to indicate any exception
 * with an AppManager operation. */
public class AppManagerException extends Exception {

    /** Create an AppManagerException with the specified exception text. */
    public AppManagerException(String reason){
	// The reason text becomes the message returned by getMessage().
	super(reason);
    }

}
