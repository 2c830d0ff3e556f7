/*
 * Parses and runs the -Xjam family of UEI proxy options, which manage MIDlet suites on an emulated
 * or external device through its AppManager. addSupportedCommand must first claim a command
 * string; processCommand then reads that stored string, not its own command argument, splits it
 * into an option and an optional parameter, and sends it to the no-parameter path (list,
 * storageNames) or the single-parameter path (install, remove, run, transient). A bare -Xjam only
 * starts or reuses the device controller. The force flag set by either method is later read by
 * install.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Handles the -Xjam commands
 *
 */
public class JamHandler implements CommandHandler {
    
    /*
     * Command contants
     */
    private static final String COMMAND  = "-Xjam";
    private static final String FORCE_COMMAND  = "-Xjam:force";
    
    private static final Logger logger =  Logger.getLogger(JamHandler.class);
    /**
     * Set by addSupportedCommand or by a parsed ":force" option, and passed to installMIDletSuite
     * as its force argument.
     */
    private boolean otaForceInstall;
    private DeviceControllerManager deviceControllerManager;
    private AppManagerHelper appManagerHelper;
    /**
     * The full -Xjam string claimed by addSupportedCommand; processCommand parses this field
     * rather than its own command parameter, which it only passes on as program arguments.
     */
    private String command;
    
    public void setDeviceControllerManager(DeviceControllerManager deviceControllerManager) {
        this.deviceControllerManager = deviceControllerManager;
    }
    
    public void setAppManagerHelper(AppManagerHelper appManagerHelper) {
        this.appManagerHelper = appManagerHelper;
    }
    
    public void processCommand(String deviceName, String[] deviceArgs,
                            String command, RunOptions runOptions) throws UeiProxyException {
        
        // Null means addSupportedCommand never claimed a non-force -Xjam string, so processCommand
        // must not run before it.
        if (this.command == null) {
            logger.error("No UEI command given.");
            throw new IllegalArgumentException("No UEI command given.");
        }  
        
        if (this.command.length() > COMMAND.length()) {  
            
            String[] noParamOptions = {  "list", "storageNames" };
            String[] paramOptions = {  "install", "remove", "run", "transient" };

            // A longer string must continue with a colon, so "-Xjamx" is rejected here and does
            // not fall through to option parsing.
            if (this.command.charAt(COMMAND.length()) != ':') {
                throw new IllegalArgumentException("Unknown option: " + this.command);
            }
            
            String option;
            String param;
            int paramIndex = this.command.indexOf("=");
            if (paramIndex == -1) {
                option = this.command.substring(":".length() + COMMAND.length());
                param = null;
            } else {
                option = this.command.substring(":".length() + COMMAND.length(),
                        paramIndex);
                param = this.command.substring(paramIndex + 1);
            }
            
            // A parsed force option only sets the flag and runs nothing else.
            if ((param == null) && option.equals("force")) {
                otaForceInstall = true;
                return;
            }

            // Arrays.binarySearch needs sorted arrays; both option arrays are in ascending order,
            // and any new option must keep that order or lookups can fail.
            boolean haveParam = (Arrays.binarySearch(paramOptions, option) >= 0);
            boolean noParam = (!haveParam) &&
                    (Arrays.binarySearch(noParamOptions, option) >= 0);
            
            if ( !noParam && !haveParam ) {
                throw new IllegalArgumentException("\"" + option + "\"" + " is not a valid option for" + 
                        " " + COMMAND);
            }
            
            // An empty parameter such as "-Xjam:run=" counts as missing, so options that need a
            // parameter are rejected rather than run with an empty string.
            if ((param == null) || (param.length() == 0)) {
                if (haveParam) {
                    throw new IllegalArgumentException("You must supply a parameter for \"" + option +
                            "\" command!");
                } else {
                    failTurnedOnProfilerAndNetworkMonitor(runOptions);
                    processNoParamCommand(option, deviceName, deviceArgs);
                }
            } else {
                processSingleParamCommand(option, param, deviceName, deviceArgs, command, runOptions);                
            }
        } else {//simple -Xjam command.        
            //Init AppManager AMS service
            failTurnedOnProfilerAndNetworkMonitor(runOptions);
            // Creates the device controller, or reuses an existing one, and starts no application.
            deviceControllerManager.getOrCreateDeviceController(deviceName, deviceArgs);
       }    
    }
    
    /**
     * Profiling and network monitoring need a named application, so commands that start none throw
     * a UeiProxyException when either is requested.
     */
    private void failTurnedOnProfilerAndNetworkMonitor(RunOptions runOptions) 
            throws UeiProxyException {
        if (runOptions.isProfile()) {
            throw new UeiProxyException("Application to run must be specified to use profiler");
        }
        if (runOptions.isNetworkMonitor()) {
            throw new UeiProxyException("Application to run must be specified to use network monitor");
        }
    }
    
    public String getCommand() {
        logger.trace("getCommand() -->");
        logger.trace( "<-- getCommand() = " + COMMAND );
        return COMMAND;
    }

    public String getCommandDescription() {
        logger.trace("getCommandDescription() -->");
        StringBuffer result = new StringBuffer();
        result.append("  -Xjam[:install=<JAD file url> | force | list | storageNames |\n");
        result.append("         run=[<storage name> | <storage number>][,<MIDlet class name>] |\n");
        result.append("         remove=[<storage name> | <storage number> | all] |\n");
        result.append("         transient=<JAD file url>]\n");
        result.append("                     Java Application Manager and support\n");
        result.append("                     for Over The Air provisioning (OTA)");
        if (logger.isTraceEnabled()) {
            logger.trace("<-- getCommandDescription() = " + result.toString() );
        }
        return result.toString();
    }

    public boolean requiresDeviceName() {
        return true;
    }

    public boolean addSupportedCommand(String command) {
        if  (command.startsWith(COMMAND)) {            
            // Each claimed -Xjam string overwrites the flag, so a later non-force command resets a
            // force flag set by an earlier one. The force string itself is never stored as the
            // command.
            otaForceInstall = command.equals(FORCE_COMMAND);
            if (!otaForceInstall) {
                this.command = command;
            }
            return true;
        }
        return false;
    }    

    private void processNoParamCommand( String option,
            String deviceName, String[] deviceArgs)
            throws UeiProxyException {
        
        // Read before getOrCreateDeviceController, which may start the emulator, so that an
        // emulator started by this call can be stopped afterwards and one that was already running
        // is left alone.
        boolean wasEmulatorRun = this.deviceControllerManager.isEmulatorRun(deviceName);
        DeviceController deviceController = this.deviceControllerManager.getOrCreateDeviceController(deviceName, deviceArgs);
        // This lookup is outside the try below, so its failures are not wrapped in the "Failed to
        // execute" exception.
        AppManager appManager = deviceController.getObjectFromDevice(
                AppManager.class, "AppManager");

        try {
            if (option.equals("storageNames")) {
                String[] storageNames = appManager.getStorageNames();

                for (int i = 0; i < storageNames.length; i++) {
                    System.out.println(storageNames[i]);
                }
                
                //stop only emulator which was not run already
                if (!wasEmulatorRun) {
                    this.deviceControllerManager.stopEmulator(deviceController.getDeviceId());
                }              

            } else if (option.equals("list")) {
                MIDletSuiteDescriptor[] suitesDescriptors = 
                    MIDletSuiteDescriptor.getSuitesDescriptors(appManager);

                for (int i = 0; i < suitesDescriptors.length; i++) {
                    // The printed IDs start at 1 and follow the descriptor order, the same
                    // numbering install uses to report a new suite's ID.
                    printSuiteInfo(i + 1, suitesDescriptors[i]);
                }
                //stop only emulator which was not run already
                if (!wasEmulatorRun) {
                    this.deviceControllerManager.stopEmulator(deviceController.getDeviceId());
                } 
            }

        } catch (AppManagerException e) {
            throw new UeiProxyException("Failed to execute \"" + option + "\" command!", e);
        } catch (RuntimeException e) {
            throw new UeiProxyException("Failed to execute \"" + option + "\"" + " command!", e);
        }        
    }

    private void printSuiteInfo( int id, MIDletSuiteDescriptor suiteDescriptor) {

        System.out.println("[" + id + "]");
        System.out.println("  Name: " + suiteDescriptor.getName());
        System.out.println("  Vendor: " + suiteDescriptor.getVendor());
        System.out.println("  Version: " + suiteDescriptor.getVersion());
        System.out.println("  Description: " + suiteDescriptor.getDescription());
        System.out.println("  Storage name: " + appManagerHelper.constructBaseStorageName(
                suiteDescriptor.getName(),
                suiteDescriptor.getVendor()));
        // Integer division rounds down, so 5000 bytes prints as "4K" and anything under 1024 bytes
        // prints as "0K".
        System.out.println("  Size: " + (suiteDescriptor.getSize() / 1024) + "K");
        System.out.println("  Installed From: " + suiteDescriptor.getUrl());

        System.out.println("  MIDlets:");                
        for (String displayName : suiteDescriptor.getDisplayNames()) {
            System.out.println("    " + displayName);                    	
        }        
    }

    private void processSingleParamCommand(String option, String param,
            String deviceName, String[] deviceArgs, String programArgs, 
            RunOptions runOptions)
            throws UeiProxyException {
        
        //profiler and net monitor cannot be turned on for no midlet related commands.
        if (option.equals("install") || option.equals("remove")) {            
            // run and transient skip this check because they start a MIDlet, which the profiler
            // and network monitor can attach to.
            failTurnedOnProfilerAndNetworkMonitor(runOptions);
        }
        
        DeviceController deviceController = this.deviceControllerManager.getOrCreateDeviceController(deviceName, deviceArgs);
        
        AppManager appManager = deviceController.getObjectFromDevice(
                AppManager.class, "AppManager");

        if (option.equals("transient") || option.equals("run")) {

            String midletClassName;

            // The run and transient parameter may name a MIDlet after the first comma. "MySuite,
            // com.x.Main" gives suite "MySuite" and class "com.x.Main", while "MySuite," gives a
            // null class because the trimmed remainder is empty.
            int commaIndex = param.indexOf(",");

            if (commaIndex == -1) {
                midletClassName = null;
            } else {
                midletClassName = param.substring(commaIndex + 1).trim();

                if (midletClassName.length() == 0) {
                    midletClassName = null;
                }

                param = param.substring(0, commaIndex);
            }
            
            // Waits for the network monitor to attach before any MIDlet starts, so its traffic
            // from the start is captured.
            if (runOptions.isSuspendNetworkMonitor()) {
                System.out.println("Waiting while network monitor attaches");
                deviceController.waitForNetMonitorAttached();
            }
            
            if (option.equals("run")) {                
                this.appManagerHelper.runMIDletSuite(deviceController, appManager, param, midletClassName, runOptions);
            } else {
                // transient runs a suite from a JAD URL through executeMIDletSuite and tells it
                // whether the device is external.
                boolean isExternal = this.deviceControllerManager.isExternalDevice(deviceController.getDeviceId());
                this.appManagerHelper.executeMIDletSuite(
                        deviceController, 
                        appManager,                         
                        param,                          
                        true, 
                        programArgs,
                        true,
                        runOptions,
                        isExternal);
            }

        } else if (option.equals("install")) {
            //install suite
            String suiteKey = this.appManagerHelper.installMIDletSuite(deviceController, appManager, param, otaForceInstall);
            // A null key skips the ID report and prints nothing.
            if (suiteKey != null) {
                MIDletSuiteDescriptor[] suitesDescriptors = null;
                try {
                    // A failure to list suites after installing is ignored; only the ID message is
                    // dropped, not the install itself.
                    suitesDescriptors = MIDletSuiteDescriptor.getSuitesDescriptors(appManager);
                } catch (AppManagerException e) {}

                if (suitesDescriptors != null && suitesDescriptors.length > 0) {
                    for (int i = 0; i < suitesDescriptors.length; i++) {
                        // Matching by suite key gives the same 1-based ID that the list option
                        // prints for this suite.
                        if (suiteKey.equals(suitesDescriptors[i].getSuiteKey())) {
                            System.out.println("The suite was succesfully installed, ID: " + (i + 1));
                        }
                    }
                }
            }

        } else if (option.equals("remove")) {
            this.appManagerHelper.removeMIDletSuite(appManager, param);
        } 
    }
    
    /**
     * Provide examples for code for use with <code>describeExamples</code>
     * @param currentId
     * @param sb 
     * @return number of examples described
     */         
    public int describeExamples(int currentId, StringBuilder sb) {
        // Post-increment appends currentId as this example's number, and the returned difference
        // is 1, the number of examples added.
        int exampleId = currentId;
        sb.append("  ");
        sb.append(exampleId++);
        sb.append(". emulator.exe -Xjam -Xdevice:JavaMEPhone1\n");
        sb.append("                    Run the device \"JavaMEPhone1\" emulator");
        return exampleId - currentId;
    } 
}
