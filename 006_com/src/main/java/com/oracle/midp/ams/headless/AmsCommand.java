package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.Command;
import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;
import com.sun.ams.TaskInfo;
import com.sun.ams.TaskManager;
import com.sun.ams.UnsupportedServiceException;

/**
 * Base of the "ams-..." commands; every reply line begins with "<<" and the command name, then
 * "OK," or "FAIL," for the result. Suites are named by the id ams-list shows.
 */
abstract class AmsCommand implements Command {

    private final String name;
    private final String usage;

    AmsCommand(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getCommandName() {
        return name;
    }

    public String getHelpMessage() {
        // Help uses the same "<<name," prefix as the replies, e.g. "<<ams-info,Usage: ams-info
        // <suite id>".
        return "<<" + name + ",Usage: " + name + " " + usage;
    }

    void line(OutputWriter out, String text) {
        out.line("<<" + name + "," + text);
    }

    void ok(OutputWriter out, String text) {
        line(out, "OK," + text);
    }

    void fail(OutputWriter out, String text) {
        line(out, "FAIL," + text);
    }

    /**
     * The installed suite whose id is params[1]; null, after a FAIL answer, when there is none.
     */
    AppSuite findSuite(String[] params, OutputWriter out) {
        // The suite id is params[1], so fewer than two entries means it was not given.
        if (params.length < 2) {
            fail(out, "missing parameters. see help.");
            return null;
        }
        AppSuite[] suites = HeadlessAmsHelper.getInstance().getStoreManager().getAppSuites();
        for (int i = 0; i < suites.length; i++) {
            // Ids are compared as decimal text, so "007" does not match suite 7.
            if (String.valueOf(suites[i].getID()).equals(params[1])) {
                return suites[i];
            }
        }
        fail(out, "suite not found: " + params[1]);
        return null;
    }

    /**
     * The running task of the suite whose id is params[1], of the class params[2] if given; null,
     * after a FAIL answer, when there is none.
     */
    TaskInfo findTask(String[] params, OutputWriter out) throws UnsupportedServiceException {
        AppSuite suite = findSuite(params, out);
        if (suite == null) {
            return null;
        }
        TaskInfo[] tasks = taskManager().getTaskList(false);
        for (int i = 0; i < tasks.length; i++) {
            // Without a class in params[2], the first task of the suite in list order is taken.
            if (tasks[i].getSuiteInfo().getID() == suite.getID()
                    && (params.length < 3 || params[2].equals(tasks[i].getClassName()))) {
                return tasks[i];
            }
        }
        // Callers must not write their own FAIL after a null result; one has already been written
        // here.
        fail(out, "no running MIDlet of suite " + params[1]);
        return null;
    }

    TaskManager taskManager() throws UnsupportedServiceException {
        return HeadlessAmsHelper.getInstance().getTaskManager();
    }
}
