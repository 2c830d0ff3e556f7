package com.sun.jme.toolkit.device.appmanager;

/**
 * The InstallException type is used to indicate the failure state of an install.
 * It always contains a reason field which gives the specific failure code.
 */
public class InstallException extends AppManagerException {
    /**
     * Stays -1 only if a subclass or future constructor leaves it unset; both constructors here
     * always assign it.
     */
    private int reason = -1;
    private String extraData = null;
    /**
     * Remains -1 when the three-argument constructor is used, so callers must treat -1 as no suite
     * ID.
     */
    private int suiteId = -1;
    
    /**
     * Creates an InstallException with the specified
     * message, reason and extra data. 
     *
     * @param message Message accompanying this exception. This may be null.
     * @param reason the install failure reason 
     * @param extraData the install extra data.
     */    
    public InstallException(String message, int reason, String extraData) {
        // Passes only the message up, so getMessage() may be null while the reason code is still
        // set.
        super(message);
        this.reason = reason;
        this.extraData = extraData;
    }
    
    /**
     * Creates an InstallException with the specified
     * message, reason, extra data and suite ID. 
     *
     * @param message Message accompanying this exception. This may be null.
     * @param reason the install failure reason 
     * @param extraData the install extra data.
     * @param suiteId the ID of the App that is to be updated (if applicable).     
     */
    public InstallException(String message, int reason, String extraData, int suiteId) {
        super(message);
        this.reason = reason;
        this.extraData = extraData;
        this.suiteId = suiteId;
    }
    
    /**
     * Gets the Id of the suite that caused the exception
     *
     * @return the suite that threw the exception
     */
    public int getSuiteId() {
        return suiteId;
    }
    
    /**
     * Returns the reason code.
     *
     * @return the reason code
     */        
    public int getReason() {
        return reason;
    }

    /**
     * Returns the extra String data for the reason code.
     *
     * @return the extra data
     */        
    public String getExtraData() {
        return extraData;
    }
    
}
