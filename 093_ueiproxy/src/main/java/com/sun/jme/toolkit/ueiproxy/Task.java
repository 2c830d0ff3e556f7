/*
 * Base for operations that report completion to a single listener. Subclasses define isFinished
 * and stop, and notifyFinished passes the task to the listener if one has been set. The listener
 * field is guarded by the task's own monitor.
 */
package com.sun.jme.toolkit.ueiproxy;

public abstract class Task {

    private TaskListener listener;
    protected int applicationId;
    protected RunOptions runOptions;
    protected boolean errorWhileStartingMIDlet;
    protected DeviceController deviceController;

    protected Task() {
    }

    public abstract boolean isFinished();

    public abstract void stop();

    final synchronized void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the listener under the lock and calls it outside, so the callback runs without this
     * task's monitor held; a listener set after the copy is not told about this notification.
     */
    protected final void notifyFinished() {
        final TaskListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.finished(this);
        }
    }

    public boolean errorWhileStartingMIDlet() {
        return errorWhileStartingMIDlet;
    }

    public RunOptions getRunOptions() {
        return runOptions;
    }

    public void setRunOptions(RunOptions runOptions) {
        this.runOptions = runOptions;
    }

    /**
     * @return the applicationId
     */
    public int getApplicationId() {
        return applicationId;
    }

    /**
     * @param applicationId the applicationId to set
     */
    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public DeviceController getDeviceController() {
        return deviceController;
    }
}
