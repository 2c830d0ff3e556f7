/*
 * Declares record streams keyed by instanceId (single or batched reads, an end check, closing)
 * plus listener registration and snapshot-data housekeeping, with semantics left to
 * implementations.
 */
package com.sun.jme.toolkit.device.profiler.api;

public interface Profiler {

    public ProfileDataRecord getNextRecord(int instanceId);

    public ProfileDataRecord[] getNextRecords(int instanceId);

    public boolean isEndOfStream(int instanceId);

    public void closeStream(int instanceId);

    public void addProfileDataListener(ProfileDataListener l);

    public void removeProfileDataListener(ProfileDataListener l);

    public void freeSnapshotData();

    public boolean isProfileDataAvailable();

    public boolean hasListeners();

    public void removeAllProfileDataListeners();

}
