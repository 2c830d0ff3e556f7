package com.sun.jme.toolkit.ueiproxy;

/**
 * Defines a basic task management interface to notify about a
 * starting and finished tasks.
 */
public interface TaskListener {
    /**
     * Notifies this listener about a single UEI Task being started.
     *
     * @param task UEI task that have been started.
     */
    public void started(Task task);

    /**
     * Notifies this listener about a single UEI Task being finished.
     *
     * @param task UEI task that have been finished.
     */
    public void finished(Task task);
}
