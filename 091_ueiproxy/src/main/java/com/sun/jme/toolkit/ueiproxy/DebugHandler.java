package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.socket.jdwpforwarder.JdwpPortForwarder;
import com.sun.jme.toolkit.socket.portforwarder.PortForwarder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Handler for the debugger.
 */
public final class DebugHandler {
    
    private static final Logger logger = Logger.getLogger(DebugHandler.class);
    
    /**
     * Option keys must stay in ascending order in validKeys, because the parser looks them up with
     * a binary search.
     */
    private static final String ADDRESS = "address";
    private static final String SERVER = "server";
    private static final String SUSPEND = "suspend";
    private static final String TRANSPORT = "transport";
    
    private DeviceControllerManager deviceControllerManager;
    /**
     * Stays -1 until validateJdwpParameters parses an address; attachDebugger forwards this local
     * port (in client mode, the debugger's port at host) to the device's JDWP port.
     */
    private int port = -1;
    /** The host part of the address, null when it gives only a port. */
    private String host;
    private boolean server;
    private boolean suspend;
    /**
     * Set only once a forwarder has been built, so detachDebugger stops nothing if attaching
     * failed before then.
     */
    private PortForwarder pf;

    /**
     * Create a debug handler.
     * @param newDeviceControllerManager the device controller manager to use
     */
    public DebugHandler(DeviceControllerManager newDeviceControllerManager) {
        logger.trace("DebugHandler() -->");
        deviceControllerManager = newDeviceControllerManager;
        logger.trace("<-- DebugHandler()");
    }

    /**
     * Attach the debugger to the running VM
     * @param debugArgs the arguments to pass to the debugger
     * @param deviceName the device name
     * @param connectArgs connector info from [-XconnectArgs]
     * @exception IllegalArgumentException if any arguments are invalid
     */
    void attachDebugger(String debugArgs, String deviceName, 
                        String[] connectArgs) {
        if (logger.isTraceEnabled()) {
            logger.trace("attachDebugger(debugParams = " + debugArgs + 
                         ", deviceName = " + deviceName + ") -->");
        }
        
        // The caller passes only arguments that start with this prefix, so substring cannot run
        // past the end of the string.
        final String prefix = "-Xrunjdwp:";

        // Arrays.binarySearch gives correct results only on sorted input; the keys are listed
        // alphabetically ("address" < "server" < "suspend" < "transport"), and a new key must keep
        // that order.
        String[] validKeys = new String[] { ADDRESS,
                                            SERVER,
                                            SUSPEND,
                                            TRANSPORT };

        // Strip -Xrunjdwp:
        String strippedArgs = debugArgs.substring(prefix.length());

        // Extract the key, value tokens from strippedArgs
        StringTokenizer tokenizer = new StringTokenizer(strippedArgs, ",");
        String token;

        Properties debugParams = new Properties();

        // Each comma-separated token must be key=value with a non-empty key. An empty value
        // ("suspend=") is accepted here and rejected later by yesOrNo. A repeated key keeps its
        // last value.
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            logger.debug("Parsing: " + token);

            int delimiter = token.indexOf("=");
            // A delimiter of 0 means the token starts with "=" and has no key, so it is rejected
            // the same way as a token with no "=" at all.
            if (delimiter > 0) {
                String key = token.substring(0, delimiter);
                String value = token.substring(delimiter + 1);

                // Now see if it's valid
                if (Arrays.binarySearch(validKeys, key) >= 0) {
                    debugParams.put(key, value);
                } else {
                    token = "\"" + token + "\" is not" 
                            + " a valid option for -Xrunjdwp";
                    logger.error(token);
                    throw new IllegalArgumentException(token);
                }
            } else {
                token = "\"" + token + "\" is not" 
                        + " a valid option for -Xrunjdwp";
                logger.error(token);
                throw new IllegalArgumentException(token);
            }
        }

        // Validate the JDWP parameters
        validateJdwpParameters(debugParams);

        // From here on, failures are printed and logged but not thrown, so the caller still
        // reports success and debugging is simply unavailable.
        try {
            DeviceController deviceController = 
                    deviceControllerManager.getOrCreateDeviceController(deviceName,
                                                                        connectArgs);
            // Listens on the user-given port of this host (in client mode, connects to the debugger
            // listening at the given host and port) and relays traffic to the JDWP port the device
            // controller reports.
            pf = new JdwpPortForwarder(port, InetAddress.getLocalHost(), 
                                       deviceController.getJdwpPortNumber());
            try {
                if (server) {
                    pf.start();
                } else {
                    pf.connect(InetAddress.getByName(host), port);
                }
            } catch (IOException e) {
                System.err.println("Cannot start PortForwarder: " 
                                   + e.getMessage());
                logger.error("Cannot start PortForwarder", e);
            }
        } catch (Exception e) {
            System.err.println("Cannot create PortForwarder with necessary parameters: " 
                               + e.getMessage());
            logger.error("Cannot create PortForwarder with necessary parameters", 
                         e);
        }
        logger.trace("<-- attachDebugger()");
    }
    
    /**
     * Detach the debugger from the running VM.
     */
    void detachDebugger() {
        if (pf != null) {
            pf.stop();
        }
    }

    /**
     * Validate what was specified in the command line to the -Xrunjdwp 
     * parameter.
     * -Xrunjdwp:transport=dt_socket,address=2102,server=y, suspend=n
     * @param debugParams debugger params
     * @exception IllegalArgumentException if any arguments are invalid
     */
    void validateJdwpParameters(Properties debugParams) {
        if (logger.isTraceEnabled()) {
            logger.trace("validateJdwpParameters(properties = " + 
                         debugParams.toString() + ") -->");
        }
        
        String transport = debugParams.getProperty(TRANSPORT);
        String addressInfo = debugParams.getProperty(ADDRESS);
        String serverInfo = debugParams.getProperty(SERVER);
        String suspendInfo = debugParams.getProperty(SUSPEND);
        int delimiter;

        // Transport: only dt_socket is currently supported
        if (transport == null) {
            // A missing transport only prints a warning; dt_socket is the only value accepted.
            System.err.println("No debugging transport specified, using dt_socket");
        } else if (!transport.equals("dt_socket")) { 
            String errorStr = "The debugging transport \"" + transport + 
                    "\" is not supported.\n"
                    + "Use dt_socket instead.";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        } 

        // Server Mode
        try {
            // yesOrNo dereferences its argument, so a missing "server" option shows up as the
            // NullPointerException below and defaults to server mode.
            server = yesOrNo(serverInfo);
        } catch (NullPointerException e) { 
            // serverInfo is null
            System.err.println("Debugging mode not specified; " 
                               + "running the emulator in server mode");
            server = true;
        } catch (IllegalArgumentException e) {
            String errorStr = "Debugging parameter 'server=" + serverInfo 
                    + "' not recognized";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        }

        // Suspend
        try {
            // A missing "suspend" option likewise arrives as a NullPointerException and means "do
            // not suspend".
            suspend = yesOrNo(suspendInfo);
        } catch (NullPointerException e) {
            // suspendInfo is null
            suspend = false;
        } catch (IllegalArgumentException e) {
            String errorStr = "Debugging parameter 'suspend=" + suspendInfo 
                    + "' not recognized";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        }

        // Address
        if (addressInfo == null) {
            String errorStr = "Debugging address not specified";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        }

        // Check for the host name first, if there is nothing, then just 
        // parse the port

        String numPort;
        
        // The text after the first colon is the port, so "localhost:2102" gives host "localhost"
        // and port "2102"; a bare "2102" has no host part.
        if ((delimiter = addressInfo.indexOf(":")) != -1) {
            String hostAdd = addressInfo.substring(0, delimiter);
            numPort = addressInfo.substring(delimiter+1);
            host = hostAdd;
            
            if (server) {
                // Make sure the address is finding the local host if 
                // in server mode
                try {
                    if (!isLocalHost(hostAdd)) {
                        String errorStr = "You can only specify the local " 
                                          + "host for debugging in server mode";
                        logger.error(errorStr);
                        throw new IllegalArgumentException(errorStr);
                    } 
                } catch (UnknownHostException e) {
                    System.err.println("Cannot resolve host name: ");
                    logger.error(e);
                    throw new IllegalArgumentException(e.getMessage());
                }
            } 
        } else {
            numPort = addressInfo;
        }
        
        try {
            // Only integer format is checked. The 1024–65535 range named in the message is not
            // enforced here, so "80" or "-5" are accepted.
            port = Integer.parseInt(numPort);
        } catch (NumberFormatException e) {
            String errorStr = "Debugging port value " + numPort + 
                              " is out of range. It should be an integer " +
                              "between 1024 and 65535.";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        } catch (IllegalArgumentException e) {
            logger.error(e);
            throw new IllegalArgumentException(e.getMessage());
        }

        logger.trace("<-- validateJdwpParameters()");
    }

    boolean isSuspend() {
        return suspend;
    }

    /**
     * Interpret a "y"/"n" option value.
     * @param s the option value
     * @return true for "y", false for "n"
     * @exception IllegalArgumentException if the value is neither
     */
    private boolean yesOrNo(String s) {
        if (logger.isTraceEnabled()) {
            logger.trace("yesOrNo(s = " + s + ") -->");
        }
        
        // Matching ignores case, so "Y" and "N" are accepted. A null argument throws
        // NullPointerException, and callers use that to detect a missing option.
        if (s.equalsIgnoreCase("y")) {
            logger.trace("<-- yesOrNo() = true");
            return true;
        } else if (s.equalsIgnoreCase("n")) {
            logger.trace("<-- yesOrNo() = false");
            return false;
        } else {
            String errorStr = "'" + s + "' is not a valid option ";
            logger.trace("<-- yesOrNo() = " + errorStr);
            throw new IllegalArgumentException(errorStr);
        }
    }

    /**
     * True when the name resolves to a loopback address or to one of the addresses bound to this
     * machine's own host name. A
     * name that cannot be resolved throws UnknownHostException rather than returning false.
     */
    private boolean isLocalHost(String name) throws UnknownHostException {
        if (logger.isTraceEnabled()) {
            logger.trace("isLocalHost(hostname = " + name + ") -->");
        }
        
        InetAddress ia = InetAddress.getByName(name);
        InetAddress[] allLocal = 
                InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
        logger.trace("<-- isLocalHost()");
        // InetAddress equality compares the raw IP address, so differing host names that map to
        // the same address match.
        return ia.isLoopbackAddress() || Arrays.asList(allLocal).contains(ia);
    }
}
