package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.TaskInfo;

/**
 * ams-resume: resumes a suspended MIDlet of a suite.
 */
public class ResumeCommand extends AmsCommand {

    public ResumeCommand() {
        super("ams-resume", "<suite id> [MIDlet class]");
    }

    public void execute(String[] params, OutputWriter out) {
        try {
            // findTask has already written FAIL before returning null, so nothing more is written
            // here.
            TaskInfo task = findTask(params, out);
            if (task == null) {
                return;
            }
            if (task.resumeTask()) {
                ok(out, "resumed " + task.getClassName());
            } else {
                fail(out, "cannot resume " + task.getClassName());
            }
        } catch (Exception e) {
            fail(out, e.toString());
        }
    }
}
