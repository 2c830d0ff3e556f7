package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;

/**
 * Remote profiler of the Java ME side. The observers receive the profile data, the VM trace
 * (logging) messages and the network monitor events; null removes the logging or network
 * monitor observer.
 */
public interface ProfilerService {

    /**
     * Profiler observers are added and removed one by one. The logging and network monitor
     * observers are single and are replaced by their set methods.
     */
    void addProfilerObserver(ProfilerObserver profilerObserver) throws CommException;

    void freeSnapshotData() throws CommException;

    boolean isProfileDataAvailable() throws CommException;

    void removeAllObservers() throws CommException;

    void removeProfilerObserver(ProfilerObserver profilerObserver) throws CommException;

    void setLoggingObserver(LoggingObserver loggingObserver) throws CommException;

    void setNetworkMonitorObserver(NetworkMonitorObserver networkMonitorObserver) throws CommException;
}
