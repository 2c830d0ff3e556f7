package com.sun.jme.toolkit.netmon.channel;

/**
 * NetmonChannel implementation to be use for IrDA OBEX communication.
 * 
 * 
 */
public class IRDAOBEXNetmonChannel extends ObexNetmonChannel {
    
    private static final long serialVersionUID = -3756248053579453252L;
    
    /**
     * Default constructor
     */
    public IRDAOBEXNetmonChannel() {
        super();
    }
    
    /**
     * Constructor with known connection URL and startTime.
     * @param url The connection's URL
     * @param startTime The connection's start time
     */
    public IRDAOBEXNetmonChannel(String url, long startTime) {
        super(url, startTime);
    }
    
    /**
     * Constructor with known connection URL, startTime and instance ID
     * @param url The connection's URL
     * @param startTime The connection's start time
     * @param instanceId The connection's instance ID
     */
    public IRDAOBEXNetmonChannel(String url, long startTime, int instanceId) {
        super(url, startTime, instanceId);
    }
    
    /**
     * Clones this obex channel
     * 
     * @return the clone
     */
    public Object clone() throws CloneNotSupportedException {
        
        // Created as this subclass so the clone still reports "irdaobex". copy then fills the rest
        // of the state into it.
        IRDAOBEXNetmonChannel channel = new IRDAOBEXNetmonChannel();
        
        // clone the base channel first
        copy(channel);
        
        return channel;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#getProtocol()
     */
    public String getProtocol() {
        // Constant protocol name reported for every channel of this class.
        return "irdaobex"; //$NON-NLS-1$
    }
}
