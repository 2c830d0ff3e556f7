package com.sun.jme.toolkit.bridge.scriptrunner;

import com.sun.jme.toolkit.device.scriptrunner.api.ScriptRunner;

/**
 * MBean for the ScriptRunnerAdapter.
 * 
 */
public interface ScriptRunnerAdapterMBean extends ScriptRunner {
}
