/*
 * Holds one profiling result row as a serializable bean: ids, depth, method name, call count, own
 * and IncludingKids cycle, time and percent figures, begin and end values, and interrupt totals.
 * Setters store values without checks, and toString renders every field as one tab-separated line.
 */
package com.sun.jme.toolkit.device.profiler.api;

import java.io.Serializable;

public class ProfileDataRecord implements Serializable {
    /**
     * No check ties parentId to another record's id, so any linkage between records depends on
     * whoever fills them in.
     */
    private int id;
    private int parentId;

    private int depth;
    private String method;
    private int count;

    /**
     * These are the record's own figures. The IncludingKids group below mirrors them with the same
     * types: int cycles and percent, long time.
     */
    private int cycles;
    private long time;
    private int percent;

    private int cyclesIncludingKids;
    private long timeIncludingKids;
    private int percentIncludingKids;

    /**
     * begin and end are stored separately, and nothing keeps end at or after begin.
     */
    private long begin;
    private long end;
    private int interruptTime;
    private int interruptCount;

    public int getId() {
        return id;
    }


    public int getParentId() {
        return parentId;
    }

    public int getDepth() {
        return depth;
    }

    public String getMethod() {
        return method;
    }

    public int getCount() {
        return count;
    }

    public int getCycles() {
        return cycles;
    }

    public long getTime() {
        return time;
    }

    public int getPercent() {
        return percent;
    }

    public int getCyclesIncludingKids() {
        return cyclesIncludingKids;
    }

    public long getTimeIncludingKids() {
        return timeIncludingKids;
    }

    public int getPercentIncludingKids() {
        return percentIncludingKids;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public int getInterruptTime() {
        return interruptTime;
    }

    public int getInterruptCount() {
        return interruptCount;
    }

    public void setId(int id) {
       this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setDepth(int d) {
       depth = d;
    }

    public void setMethod(String m) {
      method = m;
    }

    public void setCount(int c) {
       count = c;
    }

    public void setCycles(int c) {
       cycles = c;
    }

    public void setTime(long t) {
      time = t;
    }

    public void setPercent(int p) {
       percent = p;
    }

    public void setCyclesIncludingKids(int c) {
      cyclesIncludingKids = c;
    }

    public void setTimeIncludingKids(long t) {
       timeIncludingKids = t;
    }

    public void setPercentIncludingKids(int p) {
       percentIncludingKids = p;
    }

    public void setBegin(long l) {
      begin = l;

    }

    public void setEnd(long e) {
        end = e;
    }

    public void setInterruptTime(int it) {
        interruptTime = it;
    }

    public void setInterruptCount(int ic) {
        interruptCount = ic;
    }

    /**
     * Columns come in a fixed order: id, parentId, depth, method, count, cycles, time, percent,
     * the three IncludingKids values, begin, end, interruptTime, interruptCount. That is 15
     * columns joined by 14 tabs, and a null method prints as "null". Because the method is final,
     * subclasses cannot change this layout.
     */
    public final String toString() {
        return id + "\t" + parentId + "\t" +
               depth + "\t" +
                method + "\t" + count + "\t" +
                cycles + "\t" + time + "\t" + percent + "\t" +
                cyclesIncludingKids + "\t" + timeIncludingKids + "\t" + percentIncludingKids + "\t" +
                begin + "\t" + end + "\t" + interruptTime+ "\t" + interruptCount;
    }
}
