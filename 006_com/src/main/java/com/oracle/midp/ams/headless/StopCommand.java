package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.TaskInfo;

/**
 * ams-stop: stops a running MIDlet of a suite.
 */
public class StopCommand extends AmsCommand {

    public StopCommand() {
        super("ams-stop", "<suite id> [MIDlet class]");
    }

    public void execute(String[] params, OutputWriter out) {
        try {
            TaskInfo task = findTask(params, out);
            if (task == null) {
                return;
            }
            // With several running MIDlets and no class given, only the first one found is
            // stopped.
            if (task.stopTask()) {
                ok(out, "stopped " + task.getClassName());
            } else {
                fail(out, "cannot stop " + task.getClassName());
            }
        } catch (Exception e) {
            fail(out, e.toString());
        }
    }
}
