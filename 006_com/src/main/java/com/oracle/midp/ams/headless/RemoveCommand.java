package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteNotFoundException;

/**
 * ams-remove: removes an installed suite.
 */
public class RemoveCommand extends AmsCommand {

    public RemoveCommand() {
        super("ams-remove", "<suite id>");
    }

    public void execute(String[] params, OutputWriter out) {
        AppSuite suite = findSuite(params, out);
        if (suite == null) {
            return;
        }
        try {
            suite.remove();
            ok(out, "removed " + params[1]);
        } catch (SuiteNotFoundException e) {
            // Raised when the suite vanished between findSuite and remove.
            fail(out, "suite not found: " + params[1]);
        }
    }
}
