package com.sun.jme.toolkit.deviceadapter.genericemulator;

/**
 * Told when the emulator of a connection has ended.
 */
public interface EmulatorConnectionListener {

    void connectionStopped(EmulatorConnection connection);
}
