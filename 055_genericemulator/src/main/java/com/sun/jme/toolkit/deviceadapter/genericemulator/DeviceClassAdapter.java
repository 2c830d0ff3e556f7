package com.sun.jme.toolkit.deviceadapter.genericemulator;

import com.sun.jme.toolkit.util.process.ProcessListener;

/**
 * How the emulators of one class of devices are run: the command-line template of
 * {@link GenericEmulatorRunner} and its file- and string-valued attributes.
 */
public class DeviceClassAdapter {

    private String commandLine;
    private String commandLineFileProperties;
    /**
     * Empty by default so createRunner can always join it with the given attributes.
     */
    private String commandLineStringProperties = "";

    public void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }

    public void setCommandLineFileProperties(String commandLineFileProperties) {
        this.commandLineFileProperties = commandLineFileProperties;
    }

    public void setCommandLineStringProperties(String commandLineStringProperties) {
        this.commandLineStringProperties = commandLineStringProperties;
    }

    /**
     * Prepares a new device of this class. Its work directory, made by the device manager, holds
     * all it needs (the property file the device adapter copies there); the emulator creates the
     * rest when it first runs.
     */
    public void init(int deviceId) {
    }

    /**
     * A runner for an emulator of this class; the string-valued attributes given are added to the
     * configured ones.
     */
    GenericEmulatorRunner createRunner(ProcessListener listener, String stringProperties) {
        // Each call makes a new runner, whose listener is told when its process ends.
        GenericEmulatorRunner runner = new GenericEmulatorRunner(listener);
        runner.setCommandLine(commandLine);
        runner.setCommandLineFileProperties(commandLineFileProperties);
        // Joined with a comma, e.g. configured "A=1" and given "B=2" give "A=1,B=2".
        runner.setCommandLineStringProperties(commandLineStringProperties + "," + stringProperties);
        return runner;
    }
}
