package com.oracle.midp.ams.headless;

/**
 * ams-update: installs a new version of a suite over the installed one.
 */
public class UpdateCommand extends InstallCommand {

    public UpdateCommand() {
        // Failures this command writes itself use the ams-update name.
        super("ams-update", true);
    }
}
