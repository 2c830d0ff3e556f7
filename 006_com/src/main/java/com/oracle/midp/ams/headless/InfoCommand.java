package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteNotFoundException;

/**
 * ams-info: shows a suite's name, vendor, version, download URL, MIDlets and auto start.
 */
public class InfoCommand extends AmsCommand {

    public InfoCommand() {
        super("ams-info", "<suite id>");
    }

    public void execute(String[] params, OutputWriter out) {
        AppSuite suite = findSuite(params, out);
        if (suite == null) {
            return;
        }
        // If the suite was removed after findSuite, the lines already written stay and FAIL
        // follows them.
        try {
            line(out, "name: " + suite.getName());
            line(out, "vendor: " + suite.getVendor());
            line(out, "version: " + suite.getVersion());
            line(out, "url: " + suite.getDownloadUrl());
            String[] midlets = suite.getMIDlets();
            for (int i = 0; i < midlets.length; i++) {
                line(out, "MIDlet-" + (i + 1) + ": " + midlets[i]);
            }
            line(out, "autostart: " + (suite.isAutoStart() ? "on" : "off"));
            // OK comes last, after all detail lines, and carries the suite id.
            ok(out, params[1]);
        } catch (SuiteNotFoundException e) {
            fail(out, e.getMessage());
        }
    }
}
