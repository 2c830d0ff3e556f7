/*
 * Runs a MIDlet suite named by a descriptor command on a device. addSupportedCommand stores the
 * raw argument, and processCommand later takes the text after its first colon as the JAD path. It
 * gets or creates a device controller, fetches the device's AppManager, and may block until the
 * network monitor attaches. It then reads the removal setting from the device work directory and
 * passes everything to the AppManagerHelper. Both setters and an accepted command must come before
 * processCommand.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Handles the -Xdescriptor command.
 */
public class DescriptorHandler implements CommandHandler {
    /** Standard log4j Logger instance. */
    private static final Logger LOGGER =
            Logger.getLogger(DescriptorHandler.class);

    /** The name of the command. */
    private static final String COMMAND = "-Xdescriptor";

    /** Instance of the device controller manager to use. */
    private DeviceControllerManager deviceControllerManager;

    /** Helper to run apps. */
    private AppManagerHelper appManagerHelper;

    /** The command to be issued. */
    private String command;

    /**
     * Sets the DeviceControllerManager instance to be used.
     *
     * @param deviceControllerManager the newly created instance
     */
    public void setDeviceControllerManager(final DeviceControllerManager
            deviceControllerManager) {
        this.deviceControllerManager = deviceControllerManager;
    }

    /**
     * Sets the Helper to run apps.
     *
     * @param appManagerHelper The helper
     */
    public void setAppManagerHelper(final AppManagerHelper appManagerHelper) {
        this.appManagerHelper = appManagerHelper;
    }

    /**
     * {@inheritDoc}
     */
    public void processCommand(final String deviceName,
                               final String[] deviceArguments,
                               final String workDirectory,
                               final RunOptions runOptions)
            throws UeiProxyException {
        // The command is null when addSupportedCommand never accepted an argument; this is
        // reported as an unchecked exception rather than a UeiProxyException.
        if (this.command == null) {
            LOGGER.error("No UEI command given.");
            throw new IllegalArgumentException("No UEI command given.");
        }

        final int colonIndex = this.command.indexOf(':');

        // Requires a colon followed by at least one character: for "-Xdescriptor:a.jad" the colon
        // is at 12 and the length is 18, so the JAD is "a.jad", while "-Xdescriptor:" (length 13)
        // is rejected.
        if (colonIndex != -1 && colonIndex + 1 < this.command.length()) {
            // The device is obtained or created before the path is used, so a format error never
            // reaches the device, but every later failure happens after it exists.
            final DeviceController deviceController = deviceControllerManager
                    .getOrCreateDeviceController(deviceName, deviceArguments);

            final AppManager appManager = deviceController
                    .getObjectFromDevice(AppManager.class, "AppManager");

            // Only the first colon splits the argument, so later colons, such as a Windows drive
            // letter, stay in the path.
            final String jadFile =
                    this.command.substring(colonIndex + 1);

            // Blocks before the suite is started, so nothing runs until the monitor has attached.
            if (runOptions.isSuspendNetworkMonitor()) {
                System.out.println("Waiting while network monitor attaches");
                deviceController.waitForNetMonitorAttached();
            }

            final File deviceWorkDirectory =
                    deviceControllerManager.getDeviceManagerConnector().
                            getDeviceManager().getDeviceWorkDirectory(
                            deviceController.getDeviceId());

            try {
                // Reading this setting from the device work directory is what can throw the
                // IOException wrapped below.
                final boolean removeMIDletSuite = AppManagerHelper.
                        isRemoveMIDletSuite(deviceWorkDirectory);
                final boolean externalDevice =
                        deviceControllerManager.isExternalDevice(
                        deviceController.getDeviceId());
                appManagerHelper.executeMIDletSuite(deviceController,
                        appManager, jadFile, true, workDirectory,
                        removeMIDletSuite, runOptions, externalDevice);
            } catch (IOException ioe) {
                // Turns the I/O failure into the proxy's checked exception, keeping the cause.
                throw new UeiProxyException(
                        "Failed to load the device.properties file", ioe);
            }

        } else {
            LOGGER.error(
                    "Wrong format of -Xdescriptor argument: " + this.command);
            throw new IllegalArgumentException(
                    "Wrong format of -Xdescriptor argument");
        }
    }

    /** {@inheritDoc} */
    public String getCommand() {
        LOGGER.trace("getCommand() -->");
        LOGGER.trace("<-- getCommand() = " + COMMAND);
        return COMMAND;
    }

    /**
     * Retrieves the description of the given command handler.
     *
     * @return the String containing the description of the command handler
     */
    public String getCommandDescription() {
        LOGGER.trace("getCommandDescription() -->");

        // Two lines: the usage form and its explanation, indented to line up with other help text.
        final StringBuffer commandDescription = new StringBuffer();
        commandDescription.append(
                "  -Xdescriptor:<JAD file name>\n");
        commandDescription.append(
                "                    The JAD file to be executed\n");

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("<-- getCommandDescription() = "
                    + commandDescription.toString());
        }

        return commandDescription.toString();
    }

    /** {@inheritDoc} */
    public boolean requiresDeviceName() {
        // processCommand passes the device name to the controller manager, so a name is always
        // required.
        return true;
    }

    /** {@inheritDoc}. */
    public boolean addSupportedCommand(final String cmd) {
        // Accepts any argument that begins with the command name, even with no colon. A later
        // accepted argument replaces an earlier one, and the format is only checked in
        // processCommand.
        if (cmd.startsWith(COMMAND)) {
            this.command = cmd;
            return true;
        }
        return false;
    }

    /** {@inheritDoc}. */
    public int describeExamples(final int startNumber,
                                final StringBuilder result) {
        // Examples are numbered from the caller's counter so they continue across handlers.
        int exampleNumber = startNumber;

        result.append("  ");
        result.append(exampleNumber++);
        result.append(". emulator.exe -Xdescriptor:C:\\projects\\"
                + "NetBeansStuff\\HelloCldcWorld\\\n");
        result.append("     \\dist\\HelloCldcWorld.jad\n");
        result.append("                    Runs the MIDlet represented by "
                + "the JAD file C:\\projects\\\n");
        result.append("                    \\NetBeansStuff\\HelloCldcWorld"
                + "\\dist\\HelloCldcWorld.jad");

        // Returns how many examples were appended, here one: with startNumber 3 the text shows
        // "3." and the result is 1.
        return exampleNumber - startNumber;
    }
}
