package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;

/**
 * ams-run: starts a MIDlet of a suite, by default its first.
 */
public class RunCommand extends AmsCommand {

    public RunCommand() {
        super("ams-run", "<suite id> [MIDlet class]");
    }

    public void execute(String[] params, OutputWriter out) {
        AppSuite suite = findSuite(params, out);
        if (suite == null) {
            return;
        }
        try {
            // Without a class, the first MIDlet is used. A suite with none throws, and this is
            // answered as FAIL.
            String midlet = params.length > 2 ? params[2] : suite.getMIDlets()[0];
            // A null task means the MIDlet did not start.
            if (taskManager().startTask(suite.getVendor(), suite.getName(), midlet) == null) {
                fail(out, "cannot start " + midlet);
            } else {
                ok(out, "started " + midlet);
            }
        } catch (Exception e) {
            fail(out, e.toString());
        }
    }
}
