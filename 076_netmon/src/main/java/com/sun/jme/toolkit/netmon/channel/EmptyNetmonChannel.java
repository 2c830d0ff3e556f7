package com.sun.jme.toolkit.netmon.channel;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Empty NetmonChannel implementation, used as a Null Object in NetmonChannel search operations.
 *
 */
public class EmptyNetmonChannel extends AbstractNetmonChannel {
	
	static final long serialVersionUID = 5543858115919708843L; 
	
	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#isEmpty()
	 */
	public boolean isEmpty() {
		// Always true. This channel stands in for "not found", so search callers can test isEmpty
		// instead of checking for null.
		return true;	
	}

	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// Cloning goes through copy. The external form, by contrast, carries only instanceId, and
		// every other field arrives at its default.
		EmptyNetmonChannel channel = new EmptyNetmonChannel();
		copy(channel);
		return channel;
	}
	
	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// read only the instance Id
		this.instanceId = in.readInt();
	}
	
	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// write only the instance Id (all other attributes will be the default)
		out.writeInt(this.instanceId);
	}

	/**
	 * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#getProtocol()
	 */
	public String getProtocol() {
		// unknown
		return null;
	}

	
}
