package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;

/**
 * The records of one profile snapshot, read in order.
 */
public interface ProfilerRecordStream {

    void close() throws CommException;

    /**
     * Returns one record per call. The skeleton sends it back by value.
     */
    ProfilerRecord getNextRecord() throws CommException;

    /**
     * Fills the buffer with the next records, up to its capacity.
     */
    void getNextRecords(ProfilerRecordBuffer recordBuffer) throws CommException;

    boolean isEndOfStream() throws CommException;
}
