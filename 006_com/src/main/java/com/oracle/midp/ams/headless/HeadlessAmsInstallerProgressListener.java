package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AppInstaller;
import com.sun.ams.AppInstallerProgressListener;
import com.sun.ams.SuiteInfo;

/**
 * Writes the result of an installation to the CLI and wakes the waiting command.
 */
class HeadlessAmsInstallerProgressListener implements AppInstallerProgressListener {

    private OutputWriter out;
    private String msgHeader;
    private final Object notifier;
    private String id;
    private String password;
    private SuiteInfo suiteInfo;

    HeadlessAmsInstallerProgressListener(AppInstaller installer, OutputWriter out, boolean update, Object notifier) {
        this.out = out;
        this.msgHeader = update ? "<<ams-update," : "<<ams-install,";
        this.notifier = notifier;
    }

    void setID(String id) {
        this.id = id;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setSuiteInfo(SuiteInfo suiteInfo) {
        this.suiteInfo = suiteInfo;
    }

    public void notifyInstallFinished(SuiteInfo suite, String error) {
        if (error == null) {
            out.line(msgHeader + "OK," + suite.getID() + "," + suite.getName());
        } else {
            // The name comes from setSuiteInfo, which must be called before a failure is reported.
            out.line(msgHeader + "FAIL," + suiteInfo.getName() + ": " + error);
        }
        // notify is called only after the reply line is written. It wakes one thread waiting on
        // this same notifier object.
        synchronized (notifier) {
            notifier.notify();
        }
    }
}
