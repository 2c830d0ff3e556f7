/*
 * Mutable holder of seven boolean launch flags that a Task keeps through setRunOptions and
 * getRunOptions; all are false on a new instance until a setter changes them.
 */
package com.sun.jme.toolkit.ueiproxy;

/**
 * Task stores the reference it is given, so a Task sharing an instance sees later setter changes.
 */
public class RunOptions {

    private boolean debug;
    /**
     * No setter checks combinations, so suspend can be set without debug and profileSystem without
     * profile; callers must enforce any dependency.
     */
    private boolean suspend;
    private boolean profile;
    private boolean profileSystem;
    private boolean networkMonitor;
    /**
     * Independent of networkMonitor within this class; setting it does not turn networkMonitor on.
     */
    private boolean suspendNetworkMonitor;
    private boolean memoryMonitor;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isProfile() {
        return profile;
    }

    public void setProfile(boolean profile) {
        this.profile = profile;
    }

    public boolean isProfileSystem() {
        return profileSystem;
    }

    public void setProfileSystem(boolean profileSystem) {
        this.profileSystem = profileSystem;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    public boolean isNetworkMonitor() {
        return networkMonitor;
    }

    public void setNetworkMonitor(boolean networkMonitor) {
        this.networkMonitor = networkMonitor;
    }

    public boolean isMemoryMonitor() {
        return memoryMonitor;
    }

    public void setMemoryMonitor(boolean memoryMonitor) {
        this.memoryMonitor = memoryMonitor;
    }

    public boolean isSuspendNetworkMonitor() {
        return suspendNetworkMonitor;
    }

    public void setSuspendNetworkMonitor(boolean suspendNetworkMonitor) {
        this.suspendNetworkMonitor = suspendNetworkMonitor;
    }

}
