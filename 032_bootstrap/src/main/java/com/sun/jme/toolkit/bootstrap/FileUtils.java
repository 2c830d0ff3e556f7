/*
 * Helpers that read trimmed line lists and java.util.Properties files.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileUtils {

    /**
     * Lines are trimmed, and blank lines or lines starting with '#' are dropped. The file is read
     * in the platform default charset through FileReader.
     */
    public static List<String> readListFromFile(File file) throws IOException {
        List<String> result = new ArrayList<String>();
        FileReader fr = new FileReader(file);
        BufferedReader reader = new BufferedReader(fr);
        String next;
        while ((next = reader.readLine()) != null) {
            next = next.trim();
            if (next.length() != 0 && !next.startsWith("#")) {
                result.add(next);
            }
        }
        reader.close();
        return result;
    }

    /**
     * Files are loaded in list order, so a later file overrides earlier keys. Missing paths and
     * non-files are skipped.
     */
    static void mergeProperties(Properties target,
                                List<String> filePaths)
            throws IOException {
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                target.putAll(readProperties(file));
            }
        }
    }

    /**
     * ancestors act as Properties defaults: getProperty falls back to them, and they are not
     * copied into the result.
     */
    public static Properties readProperties(File propertiesFile,
                                            Properties ancestors)
            throws IOException {
        Properties props = new Properties(ancestors);
        addPropertiesFromFile(propertiesFile, props);
        return props;
    }

    static Properties readProperties(File propertiesFile) throws IOException {
        Properties props = new Properties();
        addPropertiesFromFile(propertiesFile, props);
        return props;
    }

    /**
     * Properties.load on a byte stream reads ISO 8859-1. The stream is closed even when loading
     * fails.
     */
    static void addPropertiesFromFile(File propertiesFile,
                                      Properties props) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(propertiesFile));
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

}
