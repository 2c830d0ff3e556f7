package com.sun.jme.toolkit.ueiproxy;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Delegating manager of the UEI tasks. This class will propagate
 * started and finished tasks to registered listeners.
 * <br><i><b>It is safe to access this class concurrently.</b></i>
 */
public final class TaskManager implements TaskListener {

    /* active tasks */
    private final List<Task> tasks = new LinkedList<Task>();

    /* registered listeners */
    private final Set<TaskListener> listeners = new HashSet<TaskListener>();

    /* whether or not we are stopping */
    private boolean stopping;

    /**
     * Constructor for a task manager.
     */
    public TaskManager() {
    }

    /**
     * Stops this task manager. This method will stop all running
     * tasks.
     */
    public void stop() {
        Task[] activeTasks;
        // Setting stopping and taking the snapshot under one lock means that any task whose
        // started() runs after this is not added. Such a task will not be missed by the loop
        // below.
        synchronized (this) {
            stopping = true;
            activeTasks = getCurrentTasks();
        }
        // Tasks are stopped outside the lock, so task.stop() never runs while this manager's
        // monitor is held.
        for (Task task : activeTasks) {
            task.stop();
        }
    }

    /**
     * Adds a given listener to the list to be notified when task notification comes.
     *
     * @param listener the listener to add to the set of notified listeners
     */
    public synchronized void addTaskListener(TaskListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a given listener from the list to be notified when task notification comes.
     *
     * @param listener the listener to remove from the set of notified listeners
     */
    public synchronized void removeTaskListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns count of the active tasks being managed by this manager.
     *
     * @return Returns count of the active tasks being managed by this manager.
     */
    public synchronized int getActiveTaskCount() {
        return tasks.size();
    }

    /**
     * Capture and notify all listeners about starting task.
     *
     * @param task task to proxy to notify listeners.
     */
    @Override
    public void started(Task task) {
        TaskListener[] taskListeners;
        synchronized (this) {
            // Finished tasks and tasks arriving after stop() are not tracked, but listeners are
            // still told they started.
            if (!task.isFinished() && !stopping) {
                // The manager registers itself on the task so that the task's completion comes
                // back through finished() and removes it from the list.
                task.setListener(this);
                tasks.add(task);
            }
            taskListeners = getCurrentListeners();
        }
        // Listeners are called outside the lock on a copy. A listener may then add or remove
        // listeners, or call into this manager, without a ConcurrentModificationException or
        // holding the lock.
        for (TaskListener taskListener : taskListeners) {
            taskListener.started(task);
        }
    }

    /**
     * Capture and notify all listeners about finished task.
     *
     * @param task task to proxy to notify listeners.
     */
    @Override
    public void finished(Task task) {
        // The task is detached before removal. Removing a task that was never tracked is a no-op,
        // but listeners are still notified.
        task.setListener(null);
        TaskListener[] taskListeners;
        synchronized (this) {
            tasks.remove(task);
            taskListeners = getCurrentListeners();
        }
        for (TaskListener taskListener : taskListeners) {
            taskListener.finished(task);
        }
    }

    /*
     * Returns a copy of the list of registered listeners.
     *
     * @return a copy of the list of registered listeners.
     */
    private TaskListener[] getCurrentListeners() {
        // The caller must hold this manager's lock.
        TaskListener[] array = new TaskListener[listeners.size()];
        return listeners.toArray(array);
    }

    /*
     * Returns a copy of the list of active tasks.
     *
     * @return a copy of the list of active tasks.
     */
    private Task[] getCurrentTasks() {
        // The caller must hold this manager's lock.
        Task[] array = new Task[tasks.size()];
        return tasks.toArray(array);
    }
}
