package com.sun.jme.toolkit.device.scriptrunner.api;

/**
 * This is the interface to the service that runs scripts.
 */
public interface ScriptRunner {

    /**
     * Run a named script.
     * @param scriptName the name of the script to run.
     * @throws Exception if the script cannot be started
     */
    public void startScript(String scriptName) throws Exception;

}
