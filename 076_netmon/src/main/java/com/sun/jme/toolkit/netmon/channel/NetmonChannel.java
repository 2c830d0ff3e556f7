package com.sun.jme.toolkit.netmon.channel;

/**
 * 
 *         NetmonChannel is a logical communcation channel between client and
 *         server. The channel, like a pipe, is a one-way directional stream.
 *         All traffic/events associated with it are classified by the direction
 *         flag.
 */
public interface NetmonChannel {
	// Data flow direction
	public final static int CLIENT2SERVER = 0;

	/**
	 * getDirection returns one of these two values; each channel carries traffic in one direction
	 * only.
	 */
	public final static int SERVER2CLIENT = 1;

	/**
	 * @return The instance ID of this channel.
	 */
	public int getInstanceId();
	
	/**
	 * Set the monitoring instance ID of this channel.
	 * @param id The ID to set.
	 */
	public void setInstanceId(int id);
	
	/**
	 * Gets the name of the communications protocol (e.g. HTTP, TCP, etc) for
	 * this channel.
	 * 
	 */
	public String getProtocol();

	/**
	 * An advisory URL associated with a connection. The URL helps to identify
	 * what the connection is used for.
	 * 
	 */
	public String getUrl();

	/**
	 * Gets an integer descriptor (CLIENT2SERVER or SERVER2CLIENT) describing
	 * the traffic flow of this channel.
	 * 
	 */
	public int getDirection();

    
    /**
     * Get the md descriptor associated with this channel.
     * @return The md descriptor.
     */
    public int getMd();
    
    /**
     * Set the md descriptor associated with this channel.
     * @param md The md descriptor.
     */
    public void setMd(int md);
    
    
    /**
	 * Gets the Channel Group ID of the channel group that this channel belongs
	 * to.
	 * 
	 */
	public long getGroupId();

	/**
	 * Gets the special ID associated with the channel.
	 * 
	 */
	public long getSpecialId();

	/**
	 * Indicates whether any {@link DataBuffer} has been written for this
	 * channel.
	 * 
	 */
	public boolean isEmpty();

	/**
	 * get Unix time in milliseconds, when the channel was created.
	 * 
	 * @return unix time in millisecond
	 */
	public long getStartTime();

	/**
	 * get Unix time in milliseconds, when the channel was destroyed.
	 * 
	 * @return unix time in millisecond
	 */
	public long getEndTime();

	/**
	 * Indicates whether the channel is active.
	 */
	public boolean isActive();

	/**
	 * Close this Channel.
	 * 
	 */

	public void close() throws Exception;
	
    /**
     * Close this channel.
     * 
     * @param notify
     *            whether listeners are to be notified of the close.
     */
    public void close(boolean notify) throws Exception;
	
	/**
	 * Create (and return) a copy of this object.
	 */
	public Object clone() throws CloneNotSupportedException;

    
    /**
     * Returns the buffer for traffic written on this channel; isEmpty reports whether anything has
     * been written to it.
     */
    public DataBuffer getDataBuffer();

    /**
     * Get static data associated with this channel.
     * @return The static data.
     */
    public byte[] getStaticData();

}
