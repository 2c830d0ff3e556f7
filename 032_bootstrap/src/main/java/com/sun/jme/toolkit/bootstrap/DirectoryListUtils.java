package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DirectoryListUtils {

    /**
     * Appends the URL of every file of the directory, in name order.
     */
    public static void appendAllFilesInDirectory(List<URL> urls, File dir) throws MalformedURLException {
        File[] files = dir.listFiles();
        // null when dir is not a directory or cannot be listed. In that case nothing is appended.
        if (files == null) {
            return;
        }
        // Sorted so the URL order does not depend on the order the file system lists in.
        Arrays.sort(files);
        for (File file : files) {
            // Subdirectories are skipped, not descended into.
            if (file.isFile()) {
                urls.add(file.toURI().toURL());
            }
        }
    }
}
