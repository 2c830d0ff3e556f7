package com.sun.jme.toolkit.device.scriptrunner.api;

/**
 * Interface notified by the {@link ScriptRunner} of events the listener needs to
 * know about.
 *
 */
public interface ScriptListener {

    /**
     * Called when a script begins running, before the matching scriptFinished call.
     */
    void scriptStarted();

    /**
     * Called to report a script which finished being run.
     *
     * @param ok indicates if the script completed ok
     */
    public void scriptFinished(boolean ok);
}
