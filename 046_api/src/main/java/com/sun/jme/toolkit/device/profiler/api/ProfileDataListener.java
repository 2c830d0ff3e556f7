/*
 * Callback reporting a profiler id, method name and total time.
 */
package com.sun.jme.toolkit.device.profiler.api;

public interface ProfileDataListener {

    public void processProfileData(int profilerId, String methodName, int totalTime);
}
