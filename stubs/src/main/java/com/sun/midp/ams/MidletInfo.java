// Stand-in for the device runtime's task record: which MIDlet of which suite, and its state.
package com.sun.midp.ams;

public class MidletInfo {
    public static final int STARTING = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int DESTROYED = 3;

    public int suiteID;
    public String className;
    public int status;

    public MidletInfo(int suiteID, String className) {
        this.suiteID = suiteID;
        this.className = className;
    }
}
