package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;
import com.sun.jme.toolkit.device.scriptrunner.api.ScriptListener;
import com.sun.jme.toolkit.device.scriptrunner.api.ScriptRunner;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ScriptHandler
        implements ArgumentHandler, AppEventListener, TaskListener, ScriptListener {
    /**
     * Matched only as a prefix by handles, so the file name after the colon does not affect the
     * match.
     */
    private static final String COMMAND = "-Xscript";

    private static final Logger logger = Logger.getLogger(ScriptHandler.class);
    private TaskManager taskManager;
    private DeviceControllerManager deviceControllerManager;
    private AppManagerHelper appManagerHelper;
    private String script;
    private ScriptRunner scriptRunner;
    private Task registeredTask;
    /**
     * Shared with whoever injected it: scriptFinished stores 0 for success and 1 for failure, and
     * nothing else in this class writes it.
     */
    private AtomicInteger returnCode;

    public ScriptHandler() {
    }

    // Dependency injection

    public void setDeviceControllerManager(DeviceControllerManager deviceControllerManager) {
        this.deviceControllerManager = deviceControllerManager;
    }

    public void setAppManagerHelper(AppManagerHelper appManagerHelper) {
        this.appManagerHelper = appManagerHelper;
    }

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }

    // Main body

    public void processArgument(String argument, RunOptions options) {
        if (argument == null) {
            logger.error("No UEI command given.");
            throw new IllegalArgumentException("No UEI command given.");
        }

        // the script file name follows the colon
        int colonIndex = argument.indexOf(':');
        // Rejects a missing colon and an empty name: "-Xscript" gives -1, and "-Xscript:" gives
        // colonIndex 8 with length 9, so 9 >= 9 fails.
        if (colonIndex == -1 || colonIndex + 1 >= argument.length()) {
            logger.error("Wrong format of -Xscript argument: " + argument);
            throw new IllegalArgumentException("Wrong format of -Xscript argument");
        }

        // Takes everything after the first colon, so "-Xscript:run.txt" gives "run.txt" and any
        // later colons stay in the name.
        script = argument.substring(colonIndex + 1);
        // Nothing runs yet; the script is started from started() once the task manager reports a
        // task.
        taskManager.addTaskListener(this);
    }

    public String getArgumentDescription() {
        logger.trace("getCommandDescription() -->");

        StringBuffer buffer = new StringBuffer();
        buffer.append("  -Xscript:< file name>\n");
        buffer.append("                    The script file to be executed\n");

        if (logger.isTraceEnabled()) {
            logger.trace("<-- getCommandDescription() = " + buffer.toString());
        }

        return buffer.toString();
    }

    public boolean handles(String argument) {
        // The argument must be non-null, since calling startsWith on null throws
        // NullPointerException.
        return argument.startsWith(COMMAND);
    }

    private void register(final DeviceController deviceController) {
        logger.debug("Registering for app events.");
        try {
            // The method-name strings tell the controller how to attach and detach this object as
            // an AppEventListener on the "AppManager" object.
            deviceController.registerCallback("AppManager", AppEventListener.class, this,
                    "addAppEventListener", "removeAppEventListener");
        } catch (Exception ex) {
            logger.error("Cannot register for Application events! " + ex);
        }
    }

    private void unregister(final DeviceController deviceController) {
        logger.debug("Unregistering from app events.");
        try {
            // Failures are only logged, so finished() still goes on to drop the script
            // subscription.
            deviceController.unregisterCallback("AppManager", this);
        } catch (Exception ex) {
            logger.warn("Cannot unregister from AppManager! " + ex);
        }
    }

    /**
     * registeredTask is stored first because retrieveScriptRunner and registerForScriptEvents read
     * it. The script listener is attached before startScript so the finish event is not missed. If
     * no runner is found, it returns early and the app-event subscription stays until finished().
     */
    public void started(final Task task) {
        registeredTask = task;
        register(task.getDeviceController());
        try {
            scriptRunner = retrieveScriptRunner();
        } catch (Exception e) {
            logger.error("Can't retrieve ScriptRunner", e);
            return;
        }

        registerForScriptEvents();
        try {
            // Errors from starting are logged and not rethrown, so returnCode keeps whatever value
            // it already had.
            scriptRunner.startScript(script);
        } catch (Exception e) {
            logger.error("Can't run script: " + script, e);
        }
    }

    /**
     * registeredTask is cleared last because unregisterFromScriptEvents still reads it.
     */
    public void finished(final Task task) {
        unregister(task.getDeviceController());
        unregisterFromScriptEvents();
        registeredTask = null;
    }

    private ScriptRunner retrieveScriptRunner() throws Exception {
        return registeredTask.getDeviceController().
                getObjectFromDevice(ScriptRunner.class, "ScriptRunner");
    }

    private void unregisterFromScriptEvents() {
        try {
            registeredTask.getDeviceController().
                    unregisterCallback("ScriptRunner", this);
        } catch (Exception ex) {
            logger.warn("Can't unregister from script events", ex);
        }
    }

    private void registerForScriptEvents() {
        try {
            registeredTask.getDeviceController().
                    registerCallback("ScriptRunner", ScriptListener.class, this,
                            "addScriptListener", "removeScriptListener");
        } catch (Exception ex) {
            scriptRunner = null;
            logger.error("Can't get ScriptRunner! " + ex);
        }
    }

    // AppEventListener methods

    public void handleAppEvent(final int applicationId, final String applicationName,
                               final int eventType) {
        logger.debug("event: " + eventType);
        // Only the started event is examined; every other event type is just logged.
        switch (eventType) {
            case AppManagerConstants.EVENT_APP_STARTED:
                if (applicationId == registeredTask.getApplicationId()) {
                }
                break;
        }
    }

    /**
     * AMS events are received but ignored.
     */
    public void handleAmsEvent(final byte[] buffer, final int amsVersion) {
    }

    public void scriptStarted() {
        logger.debug("Script has started");
    }

    public void scriptFinished(boolean success) {
        logger.debug("Script has finished with result: " + success);
        // Maps true to 0 and false to 1; returnCode must have been injected before the script
        // finishes.
        returnCode.set(success ? 0 : 1);
    }
}
