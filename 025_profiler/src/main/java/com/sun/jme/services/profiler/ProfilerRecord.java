package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * One profiler entry sent over the remoting layer. The id and parentId fields link entries into a
 * tree. Every field is sent and read in a fixed order.
 */
public class ProfilerRecord implements SerializableObject {

    private int id;

    private int parentId;

    private int depth;

    private String method;

    private int count;

    private int cycles;

    private long time;

    private int percent;

    private int cyclesIncludingKids;

    private long timeIncludingKids;

    private int percentIncludingKids;

    private long begin;

    private long end;

    private int interruptTime;

    private int interruptCount;

    /**
     * @return Returns the id.
     */
    public int getId() {
        return id;
    }

    /**
     * @return Returns the parentId.
     */
    public int getParentId() {
        return parentId;
    }

    /**
     * @return Returns the begin.
     */
    public long getBegin() {
        return begin;
    }

    /**
     * @return Returns the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * @return Returns the cycles.
     */
    public int getCycles() {
        return cycles;
    }

    /**
     * @return Returns the cyclesIncludingKids.
     */
    public int getCyclesIncludingKids() {
        return cyclesIncludingKids;
    }

    /**
     * @return Returns the depth.
     */
    public int getDepth() {
        return depth;
    }

    /**
     * @return Returns the end.
     */
    public long getEnd() {
        return end;
    }

    /**
     * @return Returns the interruptCount.
     */
    public int getInterruptCount() {
        return interruptCount;
    }

    /**
     * @return Returns the interruptTime.
     */
    public int getInterruptTime() {
        return interruptTime;
    }

    /**
     * @return Returns the method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return Returns the percent.
     */
    public int getPercent() {
        return percent;
    }

    /**
     * @return Returns the percentIncludingKids.
     */
    public int getPercentIncludingKids() {
        return percentIncludingKids;
    }

    /**
     * @return Returns the time.
     */
    public long getTime() {
        return time;
    }

    /**
     * @return Returns the timeIncludingKids.
     */
    public long getTimeIncludingKids() {
        return timeIncludingKids;
    }

    /**
     * @param begin
     *            The begin to set.
     */
    public void setBegin(long begin) {
        this.begin = begin;
    }

    /**
     * @param count
     *            The count to set.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param cycles
     *            The cycles to set.
     */
    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    /**
     * @param cyclesIncludingKids
     *            The cyclesIncludingKids to set.
     */
    public void setCyclesIncludingKids(int cyclesIncludingKids) {
        this.cyclesIncludingKids = cyclesIncludingKids;
    }

    /**
     * @param depth
     *            The depth to set.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * @param end
     *            The end to set.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * @param id
     *            The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param interruptCount
     *            The interruptCount to set.
     */
    public void setInterruptCount(int interruptCount) {
        this.interruptCount = interruptCount;
    }

    /**
     * @param interruptTime
     *            The interruptTime to set.
     */
    public void setInterruptTime(int interruptTime) {
        this.interruptTime = interruptTime;
    }

    /**
     * @param method
     *            The method to set.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @param parentId
     *            The parentId to set.
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * @param percent
     *            The percent to set.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * @param percentIncludingKids
     *            The percentIncludingKids to set.
     */
    public void setPercentIncludingKids(int percentIncludingKids) {
        this.percentIncludingKids = percentIncludingKids;
    }

    /**
     * @param time
     *            The time to set.
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @param timeIncludingKids
     *            The timeIncludingKids to set.
     */
    public void setTimeIncludingKids(long timeIncludingKids) {
        this.timeIncludingKids = timeIncludingKids;
    }

    /**
     * @see com.sun.jme.remoting.SerializableObject#sendObject(com.sun.jme.remoting.DataSend)
     */
    public void sendObject(DataSend ds) throws CommException {
        ds.sendInt(id);
        ds.sendInt(parentId);
        ds.sendInt(depth);
        ds.sendString(method);
        ds.sendInt(count);
        ds.sendInt(cycles);
        ds.sendLong(time);
        ds.sendInt(percent);
        ds.sendInt(cyclesIncludingKids);
        ds.sendLong(timeIncludingKids);
        ds.sendInt(percentIncludingKids);
        ds.sendLong(begin);
        ds.sendLong(end);
        ds.sendInt(interruptTime);
        ds.sendInt(interruptCount);
    }

    /**
     * @see com.sun.jme.remoting.SerializableObject#recvObject(com.sun.jme.remoting.DataRecv)
     */
    public void recvObject(DataRecv dr) throws CommException {
        id = dr.recvInt();
        parentId = dr.recvInt();
        depth = dr.recvInt();
        method = dr.recvString();
        count = dr.recvInt();
        cycles = dr.recvInt();
        time = dr.recvLong();
        percent = dr.recvInt();
        cyclesIncludingKids = dr.recvInt();
        timeIncludingKids = dr.recvLong();
        percentIncludingKids = dr.recvInt();
        begin = dr.recvLong();
        end = dr.recvLong();
        interruptTime = dr.recvInt();
        interruptCount = dr.recvInt();
    }

    /**
     * Produces one tab-separated line in the same field order as the wire layout, which makes it
     * usable as a table row. The method is final, so subclasses cannot change this format.
     */
    public final String toString() {
        return id + "\t" + parentId + "\t" + depth + "\t" + method + "\t" + count + "\t"
                + cycles + "\t" + time + "\t" + percent + "\t" + cyclesIncludingKids
                + "\t" + timeIncludingKids + "\t" + percentIncludingKids + "\t" + begin
                + "\t" + end + "\t" + interruptTime + "\t" + interruptCount;
    }
}
