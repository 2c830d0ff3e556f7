package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.TaskInfo;

/**
 * ams-suspend: pauses a running MIDlet of a suite.
 */
public class SuspendCommand extends AmsCommand {

    public SuspendCommand() {
        super("ams-suspend", "<suite id> [MIDlet class]");
    }

    public void execute(String[] params, OutputWriter out) {
        try {
            TaskInfo task = findTask(params, out);
            if (task == null) {
                return;
            }
            // Without a class, the first running MIDlet of the suite is the one paused.
            if (task.pauseTask()) {
                ok(out, "suspended " + task.getClassName());
            } else {
                fail(out, "cannot suspend " + task.getClassName());
            }
        } catch (Exception e) {
            fail(out, e.toString());
        }
    }
}
