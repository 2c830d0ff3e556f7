/*
 * Runs a named utility on a device for the -Xutility command and reports failures through a shared
 * AtomicInteger return code. processCommand splits the stored argument into a utility name and its
 * arguments, then obtains the device controller and its UtilityManager. It then calls
 * startUtility, which AutotesterHandler also calls directly. After a successful start, a
 * UtilityRunningTask is registered with the task manager and receives the same return code object,
 * so codes it sets later land in the same place. The setters must supply the return code,
 * controller manager and task manager before processCommand runs.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.utilmanager.api.UtilityArgumentsException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManager;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityNotFoundException;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Handles running utilities.
 * Wraps starting the utility to the task manager and serves as a factory class
 * for {@code UtilityRunningTasks}.
 */
public class UtilityHandler implements CommandHandler {
    private static final String COMMAND = "-Xutility";
    private static final Logger LOGGER = Logger.getLogger(UtilityHandler.class);

    /**
     * Shared with every UtilityRunningTask this handler creates; this class itself writes only 1,
     * for errors.
     */
    private AtomicInteger returnCode;
    private DeviceControllerManager deviceControllerManager;
    private String command;
    private TaskManager taskManager;

    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }

    public void setDeviceControllerManager(
            DeviceControllerManager deviceControllerManager) {
        this.deviceControllerManager = deviceControllerManager;
    }

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public boolean addSupportedCommand(String command) {
        if (command.startsWith(COMMAND)) {
            this.command = command;
            return true;
        }
        return false;
    }

    @Override
    public void processCommand(String deviceName, String[] devArgs, String virtualDeviceName,
            RunOptions flags) throws UeiProxyException {
        if (command == null) {
            LOGGER.error("No UEI command given.");
            throw new IllegalArgumentException("No UEI command given.");
        }
        // Worked case: in -Xutility:Foo,a,b the colon is at index 9, which gives parts Foo, a and
        // b, name Foo and extra arguments a and b. A missing colon or an empty remainder prints to
        // stderr and sets return code 1 instead of throwing.
        final int i = command.indexOf(':');
        if ((i == -1) || (i + 1 >= command.length())) {
            System.err.println("Wrong format of " + COMMAND + " argument: " + command);
            returnCode.set(1);
            return;
        }
        String[] parts = command.substring(i + 1)
                .split(",");
        // Every comma-separated part after the first becomes the utility's argument array, which
        // is empty when only a name is given.
        String[] extraParts = new String[parts.length - 1];
        System.arraycopy(parts, 1, extraParts, 0, extraParts.length);
        DeviceController controller =
            deviceControllerManager.getOrCreateDeviceController(deviceName, devArgs);
        UtilityManager utilityManager =
            controller.getObjectFromDevice(
                UtilityManager.class, "UtilityManager");

        String name = parts[0];
        // Without a UtilityManager the command ends here with no message, and the return code is
        // left untouched.
        if (utilityManager != null) {
            startUtility(name, extraParts, controller, utilityManager);
        }
    }

    void startUtility(String name, String[] parts,
                      DeviceController controller,
                      final UtilityManager utilityManager) throws DeviceControllerException {
        // Device output is shown while the utility starts and is hidden again in the finally
        // block, whether the start succeeds or fails.
        controller.showDeviceOutput();
        try {
            int id = utilityManager.startUtility(name, parts);
            // The task is registered only after startUtility has returned an id, and the task
            // tracks that id until it finishes.
            taskManager.started(
                new UtilityRunningTask(returnCode, controller, utilityManager, id));
        } catch (UtilityNotFoundException e) {
            System.err.println("Utility not found: " + name);
            returnCode.set(1);
        } catch (UtilityArgumentsException e) {
            // For wrong arguments, the utility's own help is printed as usage. If fetching the
            // help also fails, a shorter message is printed, and either way the return code
            // becomes 1.
            try {
                String help = utilityManager.utilityHelp(name);
                System.err.println("Wrong arguments for utility");
                System.err.println();
                System.err.println("Usage:");
                System.err.println();
                System.err.println(help);
                returnCode.set(1);
            } catch (UtilityException re) {
                System.err.println("Wrong arguments for utility, help not available");
                returnCode.set(1);
            }
        } catch (UtilityException e) {
            System.err.println(e.getMessage());
            returnCode.set(1);
        } finally {
            controller.hideDeviceOutput();
        }
    }

    public String getCommand() {
        LOGGER.trace("getCommand() -->");
        LOGGER.trace("<-- getCommand() = " + COMMAND);
        return COMMAND;
    }

    public String getCommandDescription() {
        LOGGER.trace("getCommandDescription() -->");
        StringBuffer sb = new StringBuffer();
        sb.append("  ").append(COMMAND).append(":UtilityName[,<argument>[,...]]\n");
        sb.append("                    Run a utility");
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("<-- getCommandDescription() = " + sb.toString());
        }
        return sb.toString();
    }

    public boolean requiresDeviceName() {
        return true;
    }

    @Override
    public int describeExamples(int exampleCount, StringBuilder sb) {
        // No examples are appended, so zero is reported.
        return 0;
    }
}
