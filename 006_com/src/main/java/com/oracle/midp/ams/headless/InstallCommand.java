package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;

/**
 * ams-install: installs a suite from a JAD or JAR path or URL.
 */
public class InstallCommand extends AmsCommand {

    private final boolean update;

    public InstallCommand() {
        this("ams-install", false);
    }

    InstallCommand(String name, boolean update) {
        // ams-update reuses this usage and flow; only the update flag differs.
        super(name, "<jad or jar path or URL> [id:password]");
        this.update = update;
    }

    public void execute(String[] params, OutputWriter out) {
        if (params.length < 2) {
            fail(out, "missing parameters. see help.");
            return;
        }
        // the installer's listener answers OK or FAIL once the installation ends
        if (!HeadlessAmsInstaller.getInstance().installMidlet(params[1], out, update,
                params.length > 2 ? params[2] : null)) {
            fail(out, "cannot install " + params[1]);
        }
    }
}
