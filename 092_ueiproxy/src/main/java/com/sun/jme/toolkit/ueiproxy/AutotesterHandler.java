/*
 * Handles the -Xautotest command by taking the JAD URL after the first colon of the stored
 * argument and starting an autotest run on the named device. It gets or creates the device
 * controller for that device. When the device offers a UtilityManager, the URL and virtual device
 * name go to the Autotest utility through UtilityHandler. Otherwise they go to AppManagerHelper
 * together with the device's AppManager. addSupportedCommand must accept an argument before
 * processCommand runs, because the argument is kept in a field and not passed in.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManager;

import org.apache.log4j.Logger;

public class AutotesterHandler implements CommandHandler {
    private static final String COMMAND = "-Xautotest";
    private static final String UTILITY_AUTOTEST = "Autotest";
    private static final Logger LOGGER =
        Logger.getLogger(AutotesterHandler.class);

    private UtilityHandler utilityHandler;
    private DeviceControllerManager deviceControllerManager;
    private AppManagerHelper appManagerHelper;
    /**
     * Whole argument accepted by addSupportedCommand, such as -Xautotest:<url>; it stays null
     * until one is accepted, and processCommand rejects that case.
     */
    private String command;

    public void setUtilityHandler(UtilityHandler utilityHandler) {
        this.utilityHandler = utilityHandler;
    }

    public void setDeviceControllerManager(
            DeviceControllerManager deviceControllerManager) {
        this.deviceControllerManager = deviceControllerManager;
    }

    public void setAppManagerHelper(AppManagerHelper appManagerHelper) {
        this.appManagerHelper = appManagerHelper;
    }

    @Override
    public void processCommand(String deviceName, String[] devArgs, String virtualDeviceName, RunOptions flags)
            throws UeiProxyException {
        if (command == null) {
            LOGGER.error("No UEI command given.");
            throw new IllegalArgumentException("No UEI command given.");
        }
        // Only the first colon splits the argument, so in -Xautotest:http:... the colon at index
        // 10 is used and the URL keeps its own colon after http. A missing colon, or nothing after
        // it as in a bare -Xautotest:, throws IllegalArgumentException here and does not set a
        // return code.
        final int i = command.indexOf(':');
        if ((i == -1) || (i + 1 >= command.length())) {
            LOGGER.error("Wrong format of " + COMMAND + " argument: " + command);
            throw new IllegalArgumentException(
                "Wrong format of " + COMMAND + " argument");
        }
        String url = command.substring(i + 1);
        DeviceController controller =
            deviceControllerManager.getOrCreateDeviceController(deviceName, devArgs);
        UtilityManager utilityManager =
            controller.getObjectFromDevice(
                UtilityManager.class, "UtilityManager");

        // A null UtilityManager means the device offers no utilities, so the autotester is
        // launched through the device's AppManager instead.
        if (utilityManager != null) {
            utilityHandler.startUtility(
                UTILITY_AUTOTEST,
                new String[]{url, virtualDeviceName},
                controller,
                utilityManager);
        } else {
            AppManager appManager =
                controller.getObjectFromDevice(
                    AppManager.class, "AppManager");
            appManagerHelper.launchAutotester(appManager, url, virtualDeviceName);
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
        sb.append("  ").append(COMMAND).append(":<JAD file url>\n");
        sb.append("                    Run in autotest mode\n");
        sb.append("    Generic options you CANNOT use with this command:\n");
        sb.append("      -Xdebug\n");
        sb.append("      -Xrunjdwp:<JDWP options>\n");
        sb.append("      -Xprofile\n");
        sb.append("      -Xnetmon");
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("<-- getCommandDescription() = " + sb.toString());
        }
        return sb.toString();
    }

    public boolean requiresDeviceName() {
        return true;
    }

    @Override
    public boolean addSupportedCommand(String command) {
        // Matching is by prefix only, and a later accepted argument replaces the earlier one.
        if (command.startsWith(COMMAND)) {
            this.command = command;
            return true;
        }
        return false;
    }

    @Override
    public int describeExamples(int exampleCount, StringBuilder sb) {
        // Returns how many examples were appended, here one, so the caller can continue numbering
        // from exampleCount plus the result.
        int count = exampleCount;
        sb.append("  ").append(count++).append(". emulator.exe -Xautotest:http://127.0.0.1:8080/test/getNextApp.jad\n");
        sb.append("                    Runs the series of tests from\n");
        sb.append("                    http://127.0.0.1:8080/test/getNextApp.jad");
        return count - exampleCount;
    }
}
