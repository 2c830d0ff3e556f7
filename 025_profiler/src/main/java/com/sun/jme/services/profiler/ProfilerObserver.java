package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;

/**
 * Receives profile data: its type, a text and the stream of its records.
 */
public interface ProfilerObserver {

    /**
     * Each read from recordStream may be a remote call and can throw CommException.
     */
    void processProfileData(int type, String profilerData, ProfilerRecordStream recordStream) throws CommException;
}
