package com.sun.ams;

/**
 * Told of task status changes and of tasks that ended.
 */
public interface TaskManagerListener {
    /**
     * AppManagerServiceImpl forwards only MidletInfo.RUNNING and MidletInfo.PAUSED.
     */
    public void notifyStatusUpdate(TaskInfo task, int status);
    public void notifyTaskStopped(TaskInfo task, int midletStatus);
}
