package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.TaskInfo;
import com.sun.ams.TaskManager;

/**
 * ams-sysmenu: the task switcher of the system menu. Without parameters it lists the running
 * MIDlets as "suite id,class,status" and marks the foreground one; with a suite id (and class) it
 * brings that MIDlet to the foreground.
 */
public class SysMenuCommand extends AmsCommand {

    /**
     * Indexed by getStatus(). A status outside 0-3 throws ArrayIndexOutOfBoundsException, answered
     * as FAIL.
     */
    private static final String[] STATUS = {"starting", "running", "paused", "destroyed"};

    public SysMenuCommand() {
        super("ams-sysmenu", "[<suite id> [MIDlet class]]");
    }

    public void execute(String[] params, OutputWriter out) {
        try {
            // Any parameter after the command switches from listing to bringing a task to the
            // foreground.
            if (params.length > 1) {
                TaskInfo task = findTask(params, out);
                if (task != null) {
                    if (task.setForegroundTask()) {
                        ok(out, "foreground " + task.getClassName());
                    } else {
                        fail(out, "cannot bring " + task.getClassName() + " to the foreground");
                    }
                }
                return;
            }
            TaskManager tm = taskManager();
            TaskInfo foreground = tm.getForegroundTask();
            TaskInfo[] tasks = tm.getTaskList(false);
            for (int i = 0; i < tasks.length; i++) {
                line(out, tasks[i].getSuiteInfo().getID() + "," + tasks[i].getClassName() + ","
                        + STATUS[tasks[i].getStatus()] + (tasks[i] == foreground ? ",foreground" : ""));
            }
            ok(out, tasks.length + " running");
        } catch (Exception e) {
            fail(out, e.toString());
        }
    }
}
