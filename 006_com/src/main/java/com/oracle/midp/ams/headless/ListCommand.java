package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteNotFoundException;

/**
 * ams-list: one line "id,name,vendor,version" per installed suite.
 */
public class ListCommand extends AmsCommand {

    public ListCommand() {
        super("ams-list", ": lists the installed suites");
    }

    public void execute(String[] params, OutputWriter out) {
        AppSuite[] suites = HeadlessAmsHelper.getInstance().getStoreManager().getAppSuites();
        for (int i = 0; i < suites.length; i++) {
            try {
                line(out, suites[i].getID() + "," + suites[i].getName() + "," + suites[i].getVendor() + ","
                        + suites[i].getVersion());
            } catch (SuiteNotFoundException ignore) {
                // removed meanwhile
            }
        }
        // The count includes suites skipped because they were removed during the listing.
        ok(out, suites.length + " suites");
    }
}
