package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;

/**
 * A batch of profiler records. Passed to a remote stream, its capacity goes in and its records
 * come back out.
 */
public class ProfilerRecordBuffer {

    /**
     * Only the first recordCount slots are current. After clear, later slots may still hold older
     * records.
     */
    private ProfilerRecord[] records;
    private int recordCount;

    public ProfilerRecordBuffer(int capacity) {
        records = new ProfilerRecord[capacity];
    }

    public void clear() {
        // Only the count is reset. The array and the old references stay.
        recordCount = 0;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public ProfilerRecord getRecord(int index) {
        return records[index];
    }

    /**
     * @return false if the buffer is full
     */
    public boolean addRecord(ProfilerRecord record) {
        if (recordCount == records.length) {
            return false;
        }
        records[recordCount++] = record;
        return true;
    }

    public void sendObjectIn(DataSend dataSend) throws CommException {
        // Only the capacity goes in. The receiver allocates an empty array of that size and fills
        // it.
        dataSend.sendInt(records.length);
    }

    public void recvObjectIn(DataRecv dataRecv) throws CommException {
        records = new ProfilerRecord[dataRecv.recvInt()];
        recordCount = 0;
    }

    public void sendObjectOut(DataSend dataSend) throws CommException {
        dataSend.sendInt(recordCount);
        for (int i = 0; i < recordCount; i++) {
            records[i].sendObject(dataSend);
        }
    }

    public void recvObjectOut(DataRecv dataRecv) throws CommException {
        // The count comes first, then each record. The array is replaced only when the count
        // exceeds its capacity; otherwise its slots are refilled with new records.
        recordCount = dataRecv.recvInt();
        if (recordCount > records.length) {
            records = new ProfilerRecord[recordCount];
        }
        for (int i = 0; i < recordCount; i++) {
            records[i] = new ProfilerRecord();
            records[i].recvObject(dataRecv);
        }
    }
}
