package com.sun.jme.toolkit.environment;

import java.io.File;

/**
 * Locates the toolkit's directories below the user's home:
 * {@code <user.home>/<applicationData>/<toolkits>/<release>/<work>/<device name>}.
 */
public class WorkdirHelper {

    private String applicationDataDirectory;
    private String toolkitsDirectory;
    private String releaseDirectory;
    private String workDirectory;

    public void setApplicationDataDirectory(String applicationDataDirectory) {
        this.applicationDataDirectory = applicationDataDirectory;
    }

    public void setToolkitsDirectory(String toolkitsDirectory) {
        this.toolkitsDirectory = toolkitsDirectory;
    }

    public void setReleaseDirectory(String releaseDirectory) {
        this.releaseDirectory = releaseDirectory;
    }

    public void setWorkDirectory(String workDirectory) {
        this.workDirectory = workDirectory;
    }

    public String getApplicationDataDirectory() {
        return applicationDataDirectory;
    }

    public String getToolkitsDirectory() {
        return toolkitsDirectory;
    }

    public String getReleaseDirectory() {
        return releaseDirectory;
    }

    public String getWorkDirectory() {
        return workDirectory;
    }

    /** The directory of this release, which holds the work directory. */
    public File releaseDirectory() {
        // Built anew on each call from user.home and the current settings, and no directory is
        // created. An unset part makes File throw NullPointerException.
        return new File(new File(new File(System.getProperty("user.home"), applicationDataDirectory),
                toolkitsDirectory), releaseDirectory);
    }

    /** The directory that holds one directory per device. */
    public File workDirectory() {
        return new File(releaseDirectory(), workDirectory);
    }

    /** The work directory of the named device. */
    public File deviceWorkDirectory(String deviceName) {
        // The device name is used as given, as the last path element.
        return new File(workDirectory(), deviceName);
    }
}
