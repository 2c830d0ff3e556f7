package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteNotFoundException;

/**
 * ams-setup: changes a setting of a suite; the one setting is whether the AMS starts it when it
 * starts.
 */
public class SetupCommand extends AmsCommand {

    public SetupCommand() {
        super("ams-setup", "<suite id> autostart <on|off>");
    }

    public void execute(String[] params, OutputWriter out) {
        AppSuite suite = findSuite(params, out);
        if (suite == null) {
            return;
        }
        // The suite is looked up first, so an unknown id fails as not found even when the rest is
        // malformed. "on" and "off" are case sensitive.
        if (params.length < 4 || !"autostart".equals(params[2])
                || !("on".equals(params[3]) || "off".equals(params[3]))) {
            fail(out, "missing parameters. see help.");
            return;
        }
        try {
            suite.setAutoStart("on".equals(params[3]));
            ok(out, params[1] + " autostart " + params[3]);
        } catch (SuiteNotFoundException e) {
            fail(out, e.getMessage());
        }
    }
}
