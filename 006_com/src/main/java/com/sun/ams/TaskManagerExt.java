package com.sun.ams;

/**
 * Task manager that also starts a MIDlet with a priority (1 to 10).
 */
public interface TaskManagerExt extends TaskManager {
    /**
     * Order is suite name, author, class, unlike the vendor-first startTask of TaskManager.
     */
    public TaskInfo startTask(String suiteName, String suiteAuthor, String className, int priority);
}
