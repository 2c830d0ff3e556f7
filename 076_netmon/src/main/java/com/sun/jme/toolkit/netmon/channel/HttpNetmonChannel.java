package com.sun.jme.toolkit.netmon.channel;

/**
 * {@link com.sun.jme.toolkit.netmon.channel.NetmonChannel} for http protocol
 * 
 */
public class HttpNetmonChannel extends AbstractNetmonChannel {
    
    static final long serialVersionUID = -3052396309362196846L;
    
    /**
     * Default constructor
     */
    public HttpNetmonChannel() {
        super();
    }
    
    /**
     * Constructor with known connection URL and startTime.
     * @param url The connection's URL
     * @param startTime The connection's start time
     */
    public HttpNetmonChannel(String url, long startTime) {
        super(url, startTime);
    }
    
    /**
     * Constructor with known connection URL, startTime and instance ID
     * @param url The connection's URL
     * @param startTime The connection's start time
     * @param instanceId The connection's instance ID
     */
    public HttpNetmonChannel(String url, long startTime, int instanceId) {
        super(url, startTime, instanceId);
    }
    
    /**
     * Clones this channel.
     * @return the clone of this channel
     */
    public Object clone() throws CloneNotSupportedException {
        // Built with the default constructor so the clone keeps this class and its "http"
        // protocol. copy then fills in the shared state.
        HttpNetmonChannel channel = new HttpNetmonChannel();
        copy(channel);
        return channel;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#getProtocol()
     */
    public String getProtocol() {
        // Constant protocol name reported for every channel of this class.
        return "http"; //$NON-NLS-1$
    }
}
