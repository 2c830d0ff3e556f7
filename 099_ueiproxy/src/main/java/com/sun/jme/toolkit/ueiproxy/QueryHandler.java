/*
 * Answers the -Xquery option by printing a text report to standard output. With no device name it
 * prints a device.list line, then uei.version and the proxy's supported commands, and then a
 * property block for each listed device. With a device name it prints only that device's block.
 * Property blocks are gathered in a buffer by appendPropertiesForDevice and printed after the
 * header lines. The connector and Main must be set before processCommand runs, because both are
 * used there without null checks.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Processes the informational broker command line option -Xquery.
 * 
 */
public class QueryHandler implements CommandHandler {

    /**
     * The one option string behind getCommand, the help text and the prefix test in
     * addSupportedCommand.
     */
    private final static String COMMAND = "-Xquery";
    
    private final static Logger logger = Logger.getLogger(QueryHandler.class);
    
    /**
     * Set by setDeviceManagerConnector and used both for the device manager and for reading device
     * properties.
     */
    private DeviceManagerConnector deviceManagerConnector;
    
    /**
     * Used only in list mode, to print the proxy's supported commands.
     */
    private Main main;
    
    /**
     * {@inheritDoc}
     */
    public void setDeviceManagerConnector(
            DeviceManagerConnector deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setUEIProxyMain(Main main) {
        this.main = main;
    }

    /**
     * {@inheritDoc}
     */
    public void processCommand(String deviceName, String[] args,
            String commandLine, RunOptions runOptions) throws UeiProxyException {

        DeviceManager deviceManager = deviceManagerConnector.getDeviceManager();
        // Device names are printed straight away, but property blocks go into this buffer, so they
        // appear after the uei lines.
        StringBuffer props = new StringBuffer();
        RegistrationData[] regData;
        // A null name selects list mode. Inside this branch every `deviceName == null ||` test is
        // true, so each printed name also gets a property block.
        if (deviceName == null) {
            // Enumerate the names of all available devices. 
                System.out.println("# List of supported devices");
                // print, not println: the names follow on the same line, and the line is ended
                // further down.
                System.out.print("device.list: ");
            // Get all the available devices.
            regData = deviceManager.getDeviceRegistrations();
            // Sort the API results.
            Arrays.sort(regData);
            
            // Handle default device 1st. Default device is only available when device.list= is output.
            String defaultDevice = System.getProperty("uei-proxy.default-device");
            // Write all presented device names at once. 
            if (regData.length > 0) {
                // set once a name has been printed, so the next one is preceded by ","
                boolean separatorNeeded = false;
                // The default device comes first even though the registrations are sorted. For
                // example, default "B" with sorted names A, B, C gives "device.list: B,A,C".
                if (defaultDevice != null) {
                    System.out.print(defaultDevice);
                    if (deviceName == null || 
                        (deviceName != null && defaultDevice.equals(deviceName))) {
                        int defaultDeviceID = deviceManager.lookupDeviceId(defaultDevice);
                        appendPropertiesForDevice(props,defaultDevice, defaultDeviceID);
                    }
                    // Set after the default name so that the first name from the loop is preceded
                    // by a comma.
                    separatorNeeded = true;
                }
                for (int i=0;  i < regData.length; i++) {
                    String name = regData[i].getName();
                    // skip it if it has been already handled.
                    if (defaultDevice != null && defaultDevice.equals(name)) {
                        continue;
                    }
                    if (separatorNeeded) {
                        System.out.print(",");
                    }
                    System.out.print(name);
                    separatorNeeded = true;
                    if (deviceName == null || 
                            (deviceName != null && name.equals(deviceName))) {
                            int deviceID = deviceManager.lookupDeviceId(name);
                            appendPropertiesForDevice(props, name, deviceID);
                      
                    }
                }
            }
            // Ends the device.list line. With no registrations the line stays empty, and the
            // default device is not printed either.
            System.out.println();
            
            // UEI version and the commands supported by this proxy
            System.out.println("uei.version: 1.0.1");
            // Proxy-wide arguments come from Main, unlike the per-device uei.arguments property
            // written below.
            System.out.println("uei.arguments: " + 
                    UEIPropertiesHelper.list2String(main.getSupportedCommands()));
        } else {
            //deviceName exists - show the target device's properties.
            regData = new RegistrationData[1];
            regData[0] = deviceManager.getDeviceRegistration(deviceManager.
                lookupDeviceId(deviceName));
            // Single-device mode writes only this device's block and prints no header lines.
            appendPropertiesForDevice(props,deviceName, deviceManager.lookupDeviceId(deviceName));
        }
        
        // Each block starts with its own newline, so a blank line separates it from the previous
        // output.
        System.out.println(props.toString());

    }

    /**
     * Appends the target device's properties into the buffer.
     * 
     * @param props the emulator output data buffer.
     * @param deviceName the target device's name.
     * @param deviceID the target device's ID.
     */
    private void appendPropertiesForDevice(StringBuffer props, String deviceName,
        int deviceID) {
        // The leading newline separates this block from whatever is already in the buffer.
        props.append("\n");
        props.append("# Properties for device ");
        props.append(deviceName);
        props.append("\n");

        // Any exception stops the remaining lines. Lines already appended stay, and the message is
        // added without a trailing newline.
        try {
            DeviceProperties deviceProperties = deviceManagerConnector.
                getDeviceProperties(deviceID);
            putPropertyLine(props, deviceName, "descriptor", 
                deviceProperties.getDescription());
            putPropertyLine(props, deviceName, "version.configuration", 
                deviceProperties.getConfiguration());
            putPropertyLine(props, deviceName, "version.profile", 
                deviceProperties.getProfile());
            putPropertyLine(props, deviceName, "screen.width", 
                deviceProperties.getScreenWidth());
            putPropertyLine(props, deviceName, "screen.height", 
                deviceProperties.getScreenHeight());
           
            putPropertyLine(props, deviceName, "screen.isColor", 
                deviceProperties.isColor());
            putPropertyLine(props, deviceName, "screen.isTouch", 
                deviceProperties.isTouch());
            putPropertyLine(props, deviceName, "screen.bitDepth", 
                deviceProperties.getBitDepth());
            
            // Security domains are skipped when empty as well as when null, whereas other values
            // are only checked for null.
            String secDomains = deviceProperties.getSecurityDomains();
            if (secDomains != null && secDomains.length() > 0) {    
                putPropertyLine(props, deviceName, "security.domains", secDomains);
            }
            // The boot class path array is passed as a list to Main.getSupportedApis with
            // "Optional", and the result is joined into one value.
            putPropertyLine(props, deviceName, "apis.supported",
                    UEIPropertiesHelper.list2String(Main.getSupportedApis("Optional",
                            Arrays.asList(deviceProperties.getBootClassPath()))));
            // The joined boot class path is converted once and written under both bootclasspath
            // and apis.
            String bootClassPath = UEIPropertiesHelper.array2String(deviceProperties.getBootClassPath()); 
            putPropertyLine(props, deviceName, "bootclasspath", 
                bootClassPath);
            putPropertyLine(props, deviceName, "apis", 
                    bootClassPath);
             
            putPropertyLine(props, deviceName, "uei.arguments",  
                    UEIPropertiesHelper.array2String(deviceProperties.getArguments()));
        } catch (Exception e) {
            props.append("Cannot obtain device properties: ");
            props.append(e.getMessage());
            logger.error("Cannot obtain device properties", e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCommand() {
        // Trace entry and exit only, around a constant return.
        logger.trace("getCommand() -->");
        logger.trace("<-- getCommand() = " + COMMAND);
        return COMMAND;
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandDescription() {
        logger.trace("getCommandDescription() -->");
        logger.trace("<-- getCommandDescription()");
        StringBuffer message = new StringBuffer();
        message.append("  "+ COMMAND
                + "           If followed by \"-Xdevice\" option, prints detailed info\n");
        message.append("                    about the specified device, including the supported\n");
        message.append("                    commands list. By default, prints information about all the\n");
        message.append("                    available devices.");
        return message.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean requiresDeviceName() {
        // Returning false lets -Xquery run without -Xdevice, which leads processCommand into list
        // mode.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean addSupportedCommand(String command) {
        // This is a prefix test, so any argument that begins with -Xquery matches. A null command
        // would throw.
        return command.startsWith(COMMAND);
    }
    
    /**
     * Appends a "device.property: value" line to the buffer if the value is not null.
     */
    private void putPropertyLine(StringBuffer data, String deviceName, String property, String value) {
        // A null value writes no line at all, so missing properties simply do not appear in the
        // block.
        if (value != null) {
            data.append(deviceName);
            data.append(".");
            data.append(property);
            data.append(": ");
            data.append(value);
            data.append("\n");
        }
    }

    /**
     * {@inheritDoc}
     */
    public int describeExamples(int exampleCount, StringBuilder help) {
        // ec numbers the examples starting from the caller's count. For example, exampleCount 3
        // gives examples 3 and 4 and returns 2, the number of examples added.
        int ec = exampleCount;
        help.append("  ");
        help.append(ec++);
        help.append(". emulator.exe -Xquery\n");
        help.append("                    Query for all the available devices and info about them\n");
        help.append("  ");
        help.append(ec++);
        help.append(". emulator.exe -Xquery -Xdevice:JavaMEPhone1\n");
        help.append("                    Query for info about the device \"JavaMEPhone1\",\n");
        help.append("                    including its capabilities and the emulator commands\n");
        help.append("                    supported on it");
        return ec - exampleCount;
    }
}
