package com.sun.jme.toolkit.device.outputredirect.rmiimpl;

/**
 * Implementation class for the OutputRedirection MBean.
 * 
 */
public class OutputRedirectionImpl implements OutputRedirectionImplMBean {
    // cached values of the MBean attributes
    private int stdoutPortNumber;
    /**
     * Each port is held separately, so stdout and stderr can be set in any order.
     */
    private int stderrPortNumber;

    /**
     * Constructs an OutputRedirectionImpl mbean.
     * 
     */
    public OutputRedirectionImpl() {
        // -1 marks a port that has not been set yet, so a getter called before its setter returns
        // -1 rather than 0.
        stdoutPortNumber = -1;
        stderrPortNumber = -1;
    }

    /**
     * Sets the port number for the default output socket.
     * 
     * @param portNumber Port number for the default output socket.
     */
    public final void setStdoutPortNumber(int portNumber) {
        // No range check is made here; any int, including -1 or values outside the valid port
        // range, is stored and later returned unchanged by the getter.
        stdoutPortNumber = portNumber;
    }

    /**
     * Sets the port number for the error output socket.
     * 
     * @param portNumber Port number for the error output socket.
     */
    public final void setStderrPortNumber(int portNumber) {
        stderrPortNumber = portNumber;
    }

    /**
     * Gets the port number for the default output socket.
     * 
     * @return Port number for the default output socket.
     */
    public final int getStdoutPortNumber() {
        return stdoutPortNumber;
    }

    /**
     * Gets the port number for the error output socket.
     * 
     * @return Port number for the error output socket.
     */
    public final int getStderrPortNumber() {
        return stderrPortNumber;
    }
}
