package com.sun.jme.toolkit.netmon.channel;

/**
 * {@link NetmonChannel} implementation for https protocol
 * 
 */
public class HttpsNetmonChannel extends AbstractNetmonChannel {
    
    static final long serialVersionUID = -3052396309362196846L;
    
    /**
     * Default constructor
     */
    public HttpsNetmonChannel() {
        super();
    }
    
    /**
     * Constructor with known connection URL and startTime.
     * @param url The connection's URL
     * @param startTime The connection's start time
     */
    public HttpsNetmonChannel(String url, long startTime) {
        super(url, startTime);
    }
    
    /**
     * Constructor with known connection URL, startTime and instance ID
     * @param url The connection's URL
     * @param startTime The connection's start time
     * @param instanceId The connection's instance ID
     */
    public HttpsNetmonChannel(String url, long startTime, int instanceId) {
        super(url, startTime, instanceId);
    }
    
    /**
     * Clones this channel.
     * @return the clone of this channel
     */
    public Object clone() throws CloneNotSupportedException {
        // Built with the default constructor so the clone keeps this class and its "https"
        // protocol. copy then fills in the shared state.
        HttpsNetmonChannel channel = new HttpsNetmonChannel();
        copy(channel);
        return channel;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#getProtocol()
     */
    public String getProtocol() {
        // Constant protocol name reported for every channel of this class.
        return "https"; //$NON-NLS-1$
    }
}
