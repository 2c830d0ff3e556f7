package com.sun.ams;

/**
 * Starts MIDlets of installed suites and lists the running ones.
 */
public interface TaskManager {
    /**
     * Returns null when the MIDlet cannot be started.
     */
    public TaskInfo startTask(String vendor, String suite, String midlet);
    public TaskInfo getForegroundTask();
    /**
     * Tasks of system MIDlets are only listed when visible is true.
     */
    public TaskInfo[] getTaskList(boolean visible);
    public TaskInfo getCurrentTask();
    /**
     * AppManagerServiceImpl registers here to forward started, paused and stopped events to its
     * observers.
     */
    public void setStatusListener(TaskManagerListener l);
}
