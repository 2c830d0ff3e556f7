package com.sun.jme.toolkit.devaddr;

import com.sun.jme.toolkit.devaddr.command.AddAddrCommand;
import com.sun.jme.toolkit.devaddr.command.DelAddrCommand;
import com.sun.jme.toolkit.devaddr.command.ListAddrCommand;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Command line tool for managing device addresses.
 * 
 * 
 */
public final class Main {
    
    private List<String> args;
    
    private AtomicInteger returnCode;
    
    private CountDownLatch shutdownLatch;

    private DeviceManagerConnector deviceManagerConnector;
        
    private String usage;
    
    /**
     * Sets the command line arguments.
     * 
     * @param args
     *            Argument list.
     */
    public void setArgs(final List<String> args) {
        this.args = args;
    }
    
    /**
     * Sets the return code to use on application exit.
     * 
     * @param returnCode
     *            {@code AtomicInteger} for holding the return code to
     *            report to {@code System.exit()} when the application ends.
     */
    public void setReturnCode(final AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }
    
    /**
     * Sets the latch that signals the application shutdown.
     * 
     * @param shutdownLatch
     *            {@code CountDownLatch} which is <em>decremented</em> 
     *            when the main work of the application is done, before
     *            the application shutdown is initiated.
     */
    public void setShutdownLatch(final CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }
    
    /**
     * Sets the object to use for connecting to Device Manager.
     * 
     * @param deviceManagerConnector Device Manager connector {@code Object}.
     */
    public void setDeviceManagerConnector(
                                final DeviceManagerConnector 
                                deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }

    /**
     * Sets the usage string to print for usage errors.
     * 
     * @param text Usage string.
     */
    public void setUsage(final String text) {
        this.usage = text;
    }

    /**
     * Main entry point.
     * 
     */
    public void start() {
        // Copied into an array because ArgsIterator works on a String[] rather than on the list.
        String[] stringArray = new String[this.args.size()];
        this.args.toArray(stringArray);
                
        ArgsIterator iterator = new ArgsIterator(stringArray);
        
        /*
         * Process the arguments.
         */
        try {
            // Only IllegalArgumentException is caught here; any other runtime exception skips the
            // latch countdown below.
            final int returnCode = processArguments(iterator);
            this.returnCode.set(returnCode);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            this.returnCode.set(1);
        }
        
        // Counted down on both the success and the usage-error path so that the waiting shutdown
        // code is released with the return code already set.
        this.shutdownLatch.countDown();
    }
    
    /**
     * Prints out the usage text.
     */
    private void printUsage() {
        System.out.println(this.usage);
    }

    /**
     * Processes command line arguments.
     * 
     * @param iterator Argument iterator
     * @return 0 on success, any other number for program exit code in case
     *         of error
     * @throws IllegalArgumentException Invalid arguments
     */
    private int processArguments(final ArgsIterator iterator) 
            throws IllegalArgumentException {
        
        /*
         * Attempt to parse the command.
         */
        final String command = iterator.getNext();
        
        // A missing command prints usage but still yields exit code 0, unlike an unknown command,
        // which yields 1.
        if (command == null) {
            /*
             * The command is not specified, print the usage and return.
             */
            System.out.println("device-address\nError: No command given");
            printUsage();
            return 0;
        }

        /*
         * "Parse" the command.
         */
        final Command action;
        if ("add".equals(command)) {
            final DeviceAddress deviceAddress = parseDeviceAddress(iterator);
            action = new AddAddrCommand(this.deviceManagerConnector, 
                    deviceAddress);
        } else if ("del".equals(command)) {
            final DeviceAddress deviceAddress = parseDeviceAddress(iterator);
            action = new DelAddrCommand(this.deviceManagerConnector, 
                    deviceAddress);
        } else if ("list".equals(command)) {
            final Class<? extends DeviceAddress> 
                deviceAddressType = parseDeviceAddressType(iterator);
            action = new ListAddrCommand(this.deviceManagerConnector, 
                    deviceAddressType);
        } else {
            /*
             * Invalid command.
             */
            throw new IllegalArgumentException("Command \"" + command + "\"" + 
                " is not supported!");
        }
        
        /*
         * Ensure that there are no extraneous arguments at the end.
         */
        if (iterator.getNext() != null) {
            // Checked before execution so that nothing is sent to Device Manager for a malformed
            // command line.
            throw new IllegalArgumentException(
                    "Too many arguments for \"" + command + "\" command!");
        }
        
        /*
         * Execute the command.
         */
        try {
            // Only UeiProxyException is turned into exit code 1 here; IllegalArgumentException
            // from parsing has already left this method.
            return action.execute();
        } catch (UeiProxyException e) {
            System.err.println(e.getFormattedMessage());            
            return 1;
        }
    }
    
    /**
     * Parses the device address from the command line.
     * 
     * @param iterator Command line argument iterator
     * @return Parsed address
     * @throws IllegalArgumentException Missing or invalid address
     * @postconditions Command line arguments are not modified.
     */
    private DeviceAddress parseDeviceAddress(final ArgsIterator iterator)
                        throws IllegalArgumentException {
        
        DeviceAddress ret;
        final String addressType = iterator.getNext();
        if (addressType == null) {
            throw new IllegalArgumentException(
                    "Device address type not specified!");
        } else if ("ip".equals(addressType)) {
            ret = parseDeviceIpAddress(iterator);
        } else {
            throw new IllegalArgumentException("Address type \"" + 
                addressType + "\" is not supported!");
        }
        
        return ret;
    }
    
    /**
     * Parses an IP address from the command line.
     * 
     * @param iterator Command line argument iterator
     * @return Parsed IP address
     * @throws IllegalArgumentException Missing or invalid IP address
     * @postconditions The command line arguments are not modified.
     */
    private DeviceAddress parseDeviceIpAddress(final ArgsIterator iterator)
                        throws IllegalArgumentException {
        
        /*
         * Parse an IP address.
         */
        final String ipAddressString = iterator.getNext();
        if (ipAddressString == null) {
            throw new IllegalArgumentException("Device IP address " + 
                            "not specified!");
        }
        
        // Validate the IP address.
        try {
            // Used only as validation and the result is discarded; a host name is accepted too,
            // and it may be resolved through DNS. The original string, not a resolved address, is
            // stored.
            InetAddress.getByName(ipAddressString);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(
                    "The specified device IP address is invalid!");
        }

        return new DeviceIpAddress(ipAddressString);
    }
    
    /**
     * Parses the address type from the command line.
     * 
     * @param iterator Command line argument iterator
     * @return Parsed device address type
     * @throws IllegalArgumentException Missing or invalid address type
     * @postconditions Command line arguments are not modified.
     */
    private Class<? extends DeviceAddress> parseDeviceAddressType(
                                    final ArgsIterator iterator) 
                        throws IllegalArgumentException {
        
        Class<? extends DeviceAddress> ret;
        final String addressType = iterator.getNext();
        if (addressType == null) {
            // With no type given, list applies no filtering; this is why list, unlike add and del,
            // accepts a missing address type.
            ret = DeviceAddress.class;
        } else if ("ip".equals(addressType)) {
            ret = DeviceIpAddress.class;
        } else {
            throw new IllegalArgumentException("Address type \"" + 
                addressType + "\" is not supported!");
        }
        
        return ret;
    }
}
