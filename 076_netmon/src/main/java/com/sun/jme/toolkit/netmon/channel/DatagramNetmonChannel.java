package com.sun.jme.toolkit.netmon.channel;

/**
 * NetmonChannel implementation to be use for datagram's communication.
 *
 */
public class DatagramNetmonChannel extends AbstractNetmonChannel {


	static final long serialVersionUID = -7286384836381182245L;
	
	/** The last mode for this connection */
	private int mode; 
	
	/**
	 * Default constructor
	 */
	public DatagramNetmonChannel() {
		super();
		// Runs after the base constructor, so every datagram channel starts non-flushing and
		// inactive with zero duration, whichever constructor was used.
		this.setCommonFields();
	}

	/**
	 * Constructor with known connection URL and startTime.
	 * @param url The connection's URL
	 * @param startTime The connection's start time
	 */
	public DatagramNetmonChannel(String url, long startTime) {
		super(url, startTime);
		this.setCommonFields();
	}

	/**
	 * Constructor with known connection URL, startTime and instance ID
	 * @param url The connection's URL
	 * @param startTime The connection's start time
	 * @param instanceId The connection's instance ID
	 */
	public DatagramNetmonChannel(String url, long startTime, int instanceId) {
		super(url, startTime, instanceId);
		this.setCommonFields();
	}

	/**
	 * Clones this dg channel
	 * 
	 * @return the clone
	 */
	public Object clone() throws CloneNotSupportedException {
		
		DatagramNetmonChannel channel = new DatagramNetmonChannel();
		
		// mode belongs to this class only, so it is set here in addition to copy.
		channel.mode = this.mode;
		copy(channel);
		
		return channel;
	}

	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#getProtocol()
	 */
	public String getProtocol() {
		return "datagram"; //$NON-NLS-1$
	}

	/**
	 * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#write(byte[], int, int)
	 */
	synchronized public void write(byte[] buffer, int offset, int length) throws Exception {
		super.write(buffer, offset, length);
		// Counts writes. It is raised after super.write, so a write that throws does not advance
		// it.
		this.specialId++;
	}
	
	/**
	 * Gets the mode to use on this channel.
	 * See read and write constants of a channel
	 * 
	 * @return the mode
	 */
	public int getMode() {
		return this.mode;
	}


	/**
	 * Sets the mode to use on this channel.
	 * See read and write constants of a channel
	 * 
	 * @param mode the mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Sets the initial value of some fields.
	 */
	private void setCommonFields() {
		this.setFlushing(false);
		
		this.active = false;
		// endTime equal to startTime means a duration of zero.
		this.endTime = this.startTime; // no duration yet
	}
}
