package com.sun.jme.toolkit.device.debugging.rmiimpl;

/**
 * This is the implementation MBean for the <code>Debugging</code>
 * interface.
 * It provides a means to set and read the JDWP port number.
 */

public class DebuggingImpl implements DebuggingImplMBean {
    /**
     * No range check is made here, so any int set through the MBean is stored and returned as
     * given.
     */
    private int jdwpPortNumber;

    /**
     * Default constructor. The port number starts out as -1.
     */
    public DebuggingImpl() {
	// -1 marks that no port has been set yet, since it cannot be a real port number.
	this.jdwpPortNumber = -1;
    }

    /**
     * Sets the JDWP port number.
     * @param jdwpPortNumber the JDWP port number
     */
    public final void setJdwpPortNumber(int jdwpPortNumber) {
	this.jdwpPortNumber = jdwpPortNumber;
    }

    /**
     * Returns the JDWP port number.
     * @return the port number
     */
    public final int getJdwpPortNumber() {
	return jdwpPortNumber;
    }

}
