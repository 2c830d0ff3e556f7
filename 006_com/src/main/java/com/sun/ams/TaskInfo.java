package com.sun.ams;

/**
 * A running MIDlet and the controls over it; status values are those of the task manager
 * (com.sun.midp.ams.MidletInfo).
 */
public interface TaskInfo {
    public String getClassName();
    public SuiteInfo getSuiteInfo();
    /**
     * false when the task was not stopped; AppManagerServiceImpl turns that into
     * AppManagerServiceException.
     */
    public boolean stopTask();
    public boolean pauseTask();
    public boolean resumeTask();
    public boolean setForegroundTask();
    public boolean setPriority(int priority) throws IllegalArgumentException;
    public int getPriority();
    public int getHeapUse();
    public int getStatus();
}
