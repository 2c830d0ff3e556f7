/*
 * Runs the emulator proxy: start() takes the command-line arguments set earlier, sorts them into
 * device, debug, VM, main-class and command options, then either launches a CDC main class on a
 * device or hands the chosen UEI command to its CommandHandler. Registered ArgumentHandlers and
 * CommandHandlers are consulted in the order they were added, and they also supply the usage,
 * command and example text. The instance is also a TaskListener: start() and finished() both
 * synchronize on it and count down the shared shutdown latch once no tasks remain active. All
 * setters must be called before start(), which reads every injected collaborator.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;
import com.sun.jme.toolkit.util.io.FileUtils;
import com.sun.jme.toolkit.util.propstrparser.PropStringParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Main class for MEEI emulator implementation.
 *
 */
public class Main implements TaskListener {

    /**
     * One of the three manifest API-Type values printed by -version; getSupportedApis keeps only
     * jars whose API-Type equals the type asked for.
     */
    static final String OPTIONAL = "Optional";
    private static final String CONFIGURATION = "Configuration";
    private static final String PROFILE = "Profile";
        
    /**
     * Also used from the anonymous thread in finished(), so it is static rather than per instance.
     */
    private static final Logger LOGGER = Logger.getLogger(Main.class);

    /** List of command line arguments that were specified.*/
    private List<String> arguments;

    /** Code for program to exit with. */
    private AtomicInteger returnCode;
    
    /**
     * Printed as the first line of the -version output.
     */
    private String fullName;
    
    private DeviceManagerConnector deviceManagerConnector;
    
    private String defaultDeviceName;
    
    private DeviceControllerManager deviceControllerManager;
    
    private CdcAppManagerHelper cdcAppManagerHelper;
    
    /**
     * Order of registration decides which handler claims an argument first, and the order of usage
     * and example text.
     */
    private List<CommandHandler> handlers = new ArrayList<CommandHandler>();
    private List<ArgumentHandler> argHandlers = new ArrayList<ArgumentHandler>();
    /**
     * Commands the emulator itself understands; prepareArguments checks this list when the device
     * does not support a command, and getSupportedCommands returns it directly.
     */
    private List<String> defaultCommands = new ArrayList<String>();
    
    private TaskManager taskManager;
    
    /**
     * Counted down once the last task has finished, or at once from start() if no task was ever
     * started.
     */
    private CountDownLatch shutdownLatch;
    
    /** DebugHandler (used only for -Xdebug/-Xrunjdwp commands). */
    private DebugHandler debugHandler;
    /** Memory/network monitor handler. */
    private ProfilerHandler profilerHandler;

    /**
     * Specifies the argument that's used to return the exit code.
     * @param codeRef the argument that will be used to return the exit code.
     */
    public void setReturnCode(AtomicInteger codeRef) {
        // Shared with the caller and with finished(), which may set it to 1 from a task callback
        // thread.
        returnCode = codeRef;
    }

    /**
     * Specifies the arguments that were passed to the command line. 
     * @param args the command line arguments passed to the command line.
     */  
    public void setArguments(List<String> args) {
        arguments = args;
    }
    
    /**
     * Specifies the supported UEI commands. 
     * @param args the supported UEI commands.
     */
    public void setDefaultUEICommands(String[] args) {
        // Appends rather than replaces, so calling this twice accumulates commands.
        defaultCommands.addAll(Arrays.asList(args));
    }
    
    /**
     * Specifies the MEEI's full name. 
     * @param fullName MEEI's full name
     */  
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    /**
     * Specifies the DeviceManager connector to use.
     * @param newDeviceManagerConnector DeviceManager connector to use.
     */
    public void setDeviceManagerConnector(DeviceManagerConnector newDeviceManagerConnector) {
        deviceManagerConnector = newDeviceManagerConnector;
    }
    
    public void addHandler(CommandHandler commandHandler) {
        handlers.add(commandHandler);
    }
    
    public void addArgumentHandler(Object argumentHandler) {
        // The parameter is cast, so anything that is not an ArgumentHandler fails here with
        // ClassCastException.
        argHandlers.add((ArgumentHandler)argumentHandler);
    }

    /**
     * Specifies the device to use by default
     * @param defaultDeviceName name of default device.
     */
    public void setDefaultDevice(String defaultDeviceName) {
        this.defaultDeviceName = defaultDeviceName;
    }
    
    /**
     * Set the task manager.
     * @param newTaskManager the task manager to use
     */
    public void setTaskManager(TaskManager newTaskManager) {
        taskManager = newTaskManager;
    }

    /**
     * Set the shutdown latch.
     * @param shutdownLatch the shutdown latch
     */
    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    /**
     * Set the device controller manager to use.
     * @param newDeviceControllerManager the device controller manager to use
     */
    public void setDeviceControllerManager(DeviceControllerManager newDeviceControllerManager) {
        deviceControllerManager = newDeviceControllerManager;
    }
    
    /**
     * @param cdcAppManagerHelper the CdcAppManagerHelper to use
     */
    public void setCdcAppManagerHelper(CdcAppManagerHelper cdcAppManagerHelper) {
        this.cdcAppManagerHelper = cdcAppManagerHelper;
    } 
    
    /**
     * Start the MEEI.
     * @throws Exception if there's an exception in the CDC application
     */
    public void start() throws Exception {
        // Copies the list so prepareArguments can index it and look one element ahead for
        // -classpath values.
        String[] args = new String[arguments.size()];
        arguments.toArray(args);
        
        try {
            // A zero result leaves returnCode as it was, so a value set earlier by finished() is
            // not cleared.
            int retVal = prepareArguments(args);
            if (0 != retVal) {
                returnCode.set(retVal);
            }
        } catch (IllegalStateException e) {
            // ignored
        }
        
        // Same monitor as finished(), so no finish callback can run between registering and
        // checking the task count; if tasks already ended (or none started), the latch is released
        // here instead.
        synchronized (this) {
            taskManager.addTaskListener(this);
            if (0 == taskManager.getActiveTaskCount()) {
                // Removed before counting down so a later finished() call cannot release the latch
                // a second time.
                taskManager.removeTaskListener(this);
                shutdownLatch.countDown();
                LOGGER.debug("Exiting with status " + returnCode.get());
            }
        }
    }
    
    /**
     * Stop the Emulator.
     */
    public void stop() {
    	// Null unless the last prepareArguments run set up a debug session; stopping closes the
    	// JDWP port forwarder.
    	if (debugHandler != null) {
    	    debugHandler.detachDebugger();
    	}
    }
    
    /** Return list of commands that are supported by emulator itself
     * @return list of command strings
     */
    List getSupportedCommands() {
    	// Returns the live list, not a copy, so callers see later additions made through
    	// setDefaultUEICommands.
    	return defaultCommands;
    }

    /**
     * Parse the arguments and direct the processing according to what 
     * was being asked from the emulator.
     * @param args the command line arguments
     * @return exit code for MEEI
     */
    private int prepareArguments(String[] args) {
        // No arguments is treated as usage help: prints the syntax and exits with 0, not an error.
        if (0 == args.length) {
            System.out.println("emulator\nError: No command given");
            printEmulatorSyntax();
            return 0;
        }
        
        List<String> untagged = new ArrayList<String>();
        List<String> mainArgs = new ArrayList<String>();
        String commandString = null;
        String deviceName = null;
        String mainClass = null;
        String domain = null;
        String debugArgs = null;
        boolean debug = false;
        RunOptions runOptions = new RunOptions();
        CommandHandler commandHandler = null;
        String curCommand = null;
        List<String> vmArgs = new ArrayList<String>();

        // Options are matched in a fixed order; -version and -help return immediately, so anything
        // after them is ignored.
        for (int n = 0; n < args.length; ++n) {
            // Null entries are skipped rather than failing.
            if (args[n] == null) {
                continue;
            }
            
            LOGGER.debug("Processing argument " + args[n]);
                        
            if (args[n].startsWith("-Xmain:")) {
                // The full argument, prefix included, is kept; the prefix is stripped only just
                // before the application is launched.
                mainClass = args[n];
            } else if (args[n].startsWith("-Xdevice:")) {
                deviceName = args[n].substring("-Xdevice:".length());
            } else if (args[n].equals("-version")) {
                printVersion();
                return 0;
            } else if (args[n].startsWith("-Xdomain:")) {
                domain = args[n].substring("-Xdomain:".length());
            } else if (args[n].equals("-help")) {
                printEmulatorSyntax();
                return 0;
            } else if (args[n].equals("-Xdebug")) {
                debug = true;
            } else if (args[n].startsWith("-Xrunjdwp:")) { // rest of the text
                debugArgs = args[n];
            } else if (args[n].startsWith("-XconnectArgs:")) {
                int colon = args[n].indexOf(':');
                addToArgs(vmArgs, args[n].substring(colon + 1));
            } else {
                ArgumentHandler handler;
                // Registered argument handlers are asked before the built-in -D, -classpath and
                // -XvmOpts rules, so a handler claiming such an argument takes it over.
                if ((handler = findArgumentHandler(args[n])) != null) {
                    try {
                        if (handler instanceof ProfilerHandler) {
                            // Kept so finished() can wait for profiler data before releasing the
                            // shutdown latch.
                            profilerHandler = (ProfilerHandler)handler;
                        }
                        handler.processArgument(args[n], runOptions);
                    } catch (UeiProxyException e) {
                        System.out.println(String.format(
                                "Cannot process \"" + args[n] + "\" argument."));
                        System.out.println(e.getMessage());
                        LOGGER.error("Failed to process \"" + args[n] 
                                    + "\" argument!", e);
                        printEmulatorSyntax();
                        return 1;
                    }
                } else if (args[n].startsWith("-D")) {
                    vmArgs.add(args[n]);
                } else if (((n + 1 < args.length) && 
                        (args[n].equals("-classpath") || args[n].equals("-cp")))) {
                    vmArgs.add("-classpath");
                    vmArgs.add(FileUtils.normalizeFileListString(args[n + 1]));
                    n++;
                } 
                else if (args[n].startsWith("-XvmOpts")) {
                    vmArgs.add(args[n]);
                } 
                else {
                    // check if argument string is actually a command
                    CommandHandler foundHandler = findCommandHandler(args[n]);
                    // A later command replaces an earlier one with a warning; the name shown is
                    // the text before the first colon, so "-Xfoo:bar" is reported as "-Xfoo".
                    if (null != foundHandler) {
                        commandString = args[n];
                        String newCommand = commandString.split(":", 2)[0];
                        if (null != commandHandler) {
                            System.out.println("Warning: command \""+curCommand+
                                    "\" will be overriden by command \""+newCommand+"\"");
                        }
                        
                        commandHandler = foundHandler;
                        curCommand = newCommand;
                    } 
                    else if (mainClass != null) {
                        mainArgs.add(args[n]);
                    } else {
                        untagged.add(args[n]);
                    }
                }
            }
        }

        // Snapshot of VM options used for the debug session, the device controller and the command
        // handler alike.
        String[] commandArgs = vmArgs.toArray(new String[vmArgs.size()]);

        // check if -Xdevice options exists and in case if not, 
        // computes the default device for which UEI services 
        // should be connected  
        if (null == deviceName && 
                (mainClass != null || 
                 (commandHandler != null && commandHandler.requiresDeviceName()))) {
            try {
            
                // Check if the default device name exists
                deviceName = deviceManagerConnector.getDeviceId(defaultDeviceName) != -1 
                            ? defaultDeviceName
                            : deviceManagerConnector.getDefaultDeviceName();
                System.out.println("Device name is not set. Using -Xdevice:" 
                        + deviceName + " option.");
                System.out.println("Hint: Use -Xquery argument to see all supported devices.\n");
            } catch (UeiProxyException e) {
                System.err.println(e.getFormattedMessage());
                LOGGER.error("Can't get default device ID!", e);
                return 1;
            }
        }

        // The command string takes precedence over the -Xmain argument when both are present.
        if (null != deviceName && (commandString != null || mainClass != null)) {
            try {
                int deviceId = deviceManagerConnector.getRegisteredDeviceId(deviceName);
                if (!UEIPropertiesHelper.isCommandSupported(commandString == null ? mainClass : commandString, 
                                    deviceManagerConnector.getDeviceProperties(deviceId).getArguments())) {
                    // When the device lacks the command but it is one of the emulator's own
                    // commands, a hint is printed and the run ends with 0; a command missing from
                    // both lists is allowed to proceed.
                    if (UEIPropertiesHelper.isCommandSupported(commandString == null ? mainClass : commandString, 
                            defaultCommands.toArray(new String[defaultCommands.size()]))) {
                        String errMsg = 
                            "Device " 
                            + deviceName 
                            + " does not support \"" 
                            + (commandString == null ? mainClass : commandString)
                            + "\" command.\n"
                            + "To list the commands supported by this device run:\n" 
                            + "emulator.exe -Xquery -Xdevice:" 
                            + deviceName;
                        System.out.println(errMsg);
                        LOGGER.trace("<-- prepareArguments(String[])");
                        return 0;
                    }                    
                }
            } catch (UeiProxyException e) {
                System.err.println(e.getFormattedMessage());
                LOGGER.error("Cannot obtain device properties", e);
                return 1;
            }
        }

        // check commands conflict
        if (runOptions.isProfile() && commandString != null &&
            commandString.startsWith("-Xautotest"))
        {
            System.err.println("-Xautotest cannot be used at the same time as -Xprofile");
            printEmulatorSyntax();
            return 1;
        }
        if (runOptions.isNetworkMonitor() && commandString != null &&
            commandString.startsWith("-Xautotest"))
        {
            System.err.println("-Xautotest cannot be used at the same time as -Xnetmon");
            printEmulatorSyntax();
            return 1;
        }
        if (runOptions.isMemoryMonitor() && commandString != null &&
            commandString.startsWith("-Xautotest"))
        {
            System.err.println("-Xautotest cannot be used at the same time as -Xmemmon");
            printEmulatorSyntax();
            return 1;
        }
        
        // check for a debug handler
        debugHandler = null;
        // Either -Xdebug or a -Xrunjdwp argument turns debugging on, but -Xrunjdwp is required
        // since it carries the transport and address.
        if (debug || debugArgs != null) {
            if (commandString != null && commandString.startsWith("-Xautotest")) {
                System.err.println("-Xautotest cannot be used at the same time as -Xdebug or -Xrunjdwp");
                printEmulatorSyntax();
                return 1;
            }
            if (null == debugArgs) {
                System.err.println("Missing -Xrunjdwp argument necesary for debugger");
                printEmulatorSyntax();
                return 1;
            }
            
            // create the attacher
            debugHandler = new DebugHandler(deviceControllerManager);
            try {
                // Only bad -Xrunjdwp options throw here; failures while creating or starting the
                // port forwarder are printed inside attachDebugger and the run continues.
                debugHandler.attachDebugger(debugArgs, deviceName, commandArgs);
            } catch (IllegalArgumentException e) {
                System.err.println(e.getMessage());
                printEmulatorSyntax();
                return 1;
            }
            runOptions.setDebug(true);
            // Suspend comes from the suspend=y|n value parsed by attachDebugger, false if it was
            // omitted.
            runOptions.setSuspend(debugHandler.isSuspend());
        }
        
        if (mainClass != null) {
            try {
                mainClass = mainClass.substring("-Xmain:".length());
                
                // Uses the same device name and VM options the debug handler used, so both work
                // through one controller.
                DeviceController deviceController = 
                        deviceControllerManager.getOrCreateDeviceController(deviceName, 
                                                                            commandArgs);

                // The application manager is looked up on the device by the name "CdcAppManager".
                CdcAppManager pcm = deviceController 
                    .getObjectFromDevice(CdcAppManager.class, "CdcAppManager");
                // Empty argument lists are passed as zero-length arrays.
                cdcAppManagerHelper.startCdcApplication(deviceController,
                                                        pcm, 
                                                        mainClass, 
                                                        (mainArgs == null || mainArgs.size() <= 0) ? new String[0] 
                                                                : mainArgs.toArray(new String[mainArgs.size()]), 
                                                        (untagged == null || untagged.size() <= 0) ? new String[0] 
                                                                : untagged.toArray(new String[untagged.size()]));
            } catch (UeiProxyException e) {
                System.err.println(e.getFormattedMessage());
                LOGGER.error("Failed to process command \"" + mainClass + "\"!", 
                             e);
                return 1;
            }
        } else if (commandHandler == null) {
            printEmulatorSyntax();
            return 1;
        } else {
            try {
                LOGGER.trace("Going to process command \"" + commandString + "\"" 
                        + " on device \"" + deviceName + "\"...");
                commandHandler.processCommand(deviceName, commandArgs, domain, runOptions);
                LOGGER.trace("Command \"" + commandString + "\" processed" 
                        + " successfully.");
            } catch (IllegalArgumentException e) {
                System.out.println(String.format(
                        "Cannot process \"%s\" command.", commandString));
                System.out.println(e.getMessage()); 
                LOGGER.error("Failed to process command \"" + commandString + "\"!", e);
                printEmulatorSyntax();
                return 1;            
            } catch (UeiProxyException e) {
                System.err.println(e.getFormattedMessage());
                LOGGER.error("Failed to process command \"" + commandString + "\"!", 
                             e);
                return 1;
            }
        }
        
        return 0;
    }

    /**
     * Print the version information to standard out.
     */
    private void printVersion() {
        LOGGER.trace("printVersion() -->");
        // Output is the full name followed by one line each for Profile, Configuration and
        // Optional APIs.
        System.out.println(fullName);
       printManifestInfo(PROFILE);
       printManifestInfo(CONFIGURATION);
       printManifestInfo(OPTIONAL);
       LOGGER.trace("<-- printVersion()");
    }

    private static void printManifestInfo(String manifestType) {
    	LOGGER.trace("printManifestInfo() -->");
        // Passing null as the filter includes every API jar.
        List supportedApis = getSupportedApis(manifestType, null);
        System.out.println(manifestType + ": " + UEIPropertiesHelper.list2String(supportedApis));
        LOGGER.trace("<-- printManifestInfo()");
    }

    /**
     * Gets the names of all the supported APIs of the specified type. 
     * The result is a sorted list of strings.
     * @param type Type of the API we are looking for.
     * @param filteredApis paths of the API files to consider, or null for all
     * @return A list of APIs implemented by MEEI.
     */
    static List<String> getSupportedApis(String type, List<String> filteredApis) {
        // Each API jar's manifest is read; only jars whose API-Type equals the given type and that
        // have an API attribute contribute an entry.
        File[] apiFiles = FileUtils.getAPIFiles();
        List<String> apis = new ArrayList<String>();
        
        for (int i = 0; i < apiFiles.length; i++) {
        	String apiPath = apiFiles[i].getAbsolutePath();
        	// Separators are normalised to '/' so paths match entries in filteredApis on any
        	// platform.
        	String apiName = apiPath.replace(File.separatorChar, '/');
 
        	if ((filteredApis == null) || 
        		(filteredApis.contains(apiName))) 
        	{
                try {
                    JarFile jFile = new JarFile(apiFiles[i]);
                    Manifest manifest = jFile.getManifest();
                    Attributes mainAttrs = manifest.getMainAttributes();
                    
                    String apiString = mainAttrs.getValue("API");
                    String apiTypeString = mainAttrs.getValue("API-Type");
                    String specVersionString = 
                                mainAttrs.getValue("API-Specification-Version");
                    
                    if ((apiString != null) && (type.equals(apiTypeString))) {
                        if (specVersionString == null) {
                            apis.add(apiString);
                        } else {
                            // With API "X" and API-Specification-Version "1.1" the entry is
                            // "X-1.1"; without a version it is just "X".
                            apis.add(apiString + "-" + specVersionString);
                        }
                    }
                } catch (IOException e) {
        			// An unreadable jar is logged and skipped, so the remaining jars are still
        			// listed.
        			LOGGER.warn("IOException", e);
                }
            }
        }
        
        // Sorted in natural String order, so the listing does not depend on the order of the
        // files.
        Collections.sort(apis);
        return apis; 
    }

    /**
     * Print the syntax / usage for the emulator.
     */
    private void printEmulatorSyntax() {
        // Usage is printed in five parts: fixed header, command descriptions, generic options,
        // argument descriptions, then examples.
        StringBuffer usage = new StringBuffer();
        
        usage.append("Usage: emulator <command> [<option> ...]\n");
        usage.append("\n");
        usage.append("Commands:\n");
        usage.append("  -help             "
                + "Print this usage info and exit\n");
        usage.append("  -version          "
                + "Display version information about the emulator and exit");
        
        System.out.println(usage.toString());
        
        printCommandDescriptions();
        
        // The buffer is reused for the second fixed block after the first was printed.
        usage.delete(0, usage.length());
        
        usage.append("Generic options:\n");
        usage.append("  -classpath <class_path> | -cp <class_path>\n");
        usage.append("                    The class path for the VM\n");
        usage.append("  -D<name>=<value>  Set a system property\n");
        usage.append("  -Xdebug  Use a remote debugger\n");
        usage.append("  -Xrunjdwp:transport=<transport>,address=<address>"
        		+ "[,server=y|n,suspend=y|n]\n");
        usage.append("                    " 
        		+ "Debugging options\n");
        usage.append("  -Xdevice:<device_name> \n");
        usage.append("                    " 
        		+ "Use the specified device. If this option is omitted, the\n");
        usage.append("                    " 
        		+ "default device is used, except for the command -Xquery.\n");
        usage.append("                    Please note that every device " 
        		+ "supports a limited set of\n");
        usage.append("                    " 
        		+ "commands, not all the ones listed above! To list the\n");
        usage.append("                    " 
        		+ "commands supported by this device run:\n");
        usage.append("                    " 
        		+ "emulator.exe -Xquery -Xdevice:<device_name>\n");
        usage.append("  -Xdomain:<domain_name>\n");
        usage.append("                    " 
        		+ "Set the MIDlet suite's security domain");
        
        System.out.println(usage.toString());
        
        printArgumentDescriptions();
        printExamplesDescriptions();
    }

    private void printArgumentDescriptions() {
        for (ArgumentHandler handler : argHandlers) {
            System.out.println(handler.getArgumentDescription());
        }
    }

    private void printCommandDescriptions(){
        for (CommandHandler handler : handlers) {
            System.out.println(handler.getCommandDescription());
        }
    }
    
    private void printExamplesDescriptions(){
        StringBuilder sb = new StringBuilder();
        System.out.println("Examples:");
        // Numbering runs across handlers: each returns how many examples it wrote, so if the first
        // writes 2, the next starts at 3.
        int id = 1;
        for (CommandHandler handler : handlers){
            id += handler.describeExamples(id, sb);
            // Handlers that add no text produce no blank output; the builder is cleared for the
            // next handler.
            if (0 < sb.length()) {
                System.out.println(sb.toString());
                sb.delete(0, sb.length());
            }
        }
    }
    
    private ArgumentHandler findArgumentHandler(String arg) {
        for (ArgumentHandler handler : argHandlers) {
            // The first handler in registration order that accepts the argument wins.
            if (handler.handles(arg)) {
                return handler;
            }
        }
        
        return null;
    }
    
    private CommandHandler findCommandHandler(String arg) {
        for (CommandHandler handler : handlers) {
            // The first handler in registration order whose addSupportedCommand returns true is
            // chosen.
            if (handler.addSupportedCommand(arg)) {
                return handler;
            }
        }
        
        return null;
    }
    
    private static void addToArgs(List<String> vmArgs, String optionList) {
        for (Iterator it = PropStringParser.createInstance(optionList).iterator();
                it.hasNext();
        ) {
            // Each parsed entry with key k and value v is appended as "-k" followed by v.
            Map.Entry entry = (Map.Entry)it.next();
            vmArgs.add("-" + (String)entry.getKey());
            ((List) vmArgs).add(entry.getValue());
        }
    }
    
    public void started(final Task task) {
    }

    public synchronized void finished(final Task task) {
        // A MIDlet start failure in any task makes the whole run exit with 1, even if start() saw
        // success.
        if (task.errorWhileStartingMIDlet()) {
            returnCode.set(1);
        }
         
        // Only the last task to finish releases the shutdown latch.
        if (0 == taskManager.getActiveTaskCount()) {
            if (null != profilerHandler) {
                /* 
                 * Wait for the profiler data in a separate thread before
                 * releasing the shutdown latch.
                 */
                new Thread("Waiting for profiler data to exit") {
                    public void run() {
                        profilerHandler.waitForDataProcessing();
                        shutdownLatch.countDown();
                        LOGGER.debug("Exiting with status " + returnCode.get());
                    }
                }.start();
            }  
            else {
                shutdownLatch.countDown();
                LOGGER.debug("Exiting with status " + returnCode.get());
            }
        }
    }  
}
