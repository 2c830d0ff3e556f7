/*
 * Builds the preferences file the VM starts with and points the VM at it. start parses the default
 * file, overlays the JVM system properties that carry the runtime prefix, writes the result to the
 * updated file, and then adds the VM argument. All four setters must be called before start,
 * because none of the fields has a fallback value.
 */
package com.sun.jme.emulator.cldc;

import com.sun.jme.toolkit.vm.Launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Configurator for VM preferences.
 * Produces a updated .jwc_properties file.
 * The file name is set by <code>updatedJwcPropertiesFile</code> property.
 */
public final class JwcPropertiesConfigurator {

    private Launcher vm;

    private File defaultJwcPropertiesFile;

    private File updatedJwcPropertiesFile;

    private String runtimePropertiesPrefix;

    /**
     * @param vm - the vm to launch
     */
    public void setVm(Launcher vm) {
        this.vm = vm;
    }

    /**
     * @param defaultJwcPropertiesFile - the properties file to modify
     */
    public void setDefaultJwcPropertiesFile(File defaultJwcPropertiesFile) {
        this.defaultJwcPropertiesFile = defaultJwcPropertiesFile;
    }

    /**
     * @param updatedJwcPropertiesFile - the name of a new jwc_properties file
     * to use
     */
    public void setUpdatedJwcPropertiesFile(File updatedJwcPropertiesFile) {
        this.updatedJwcPropertiesFile = updatedJwcPropertiesFile;
    }

    /**
     * @param runtimePropertiesPrefix - a prefix for the property elements
     */
    public void setRuntimePropertiesPrefix(String runtimePropertiesPrefix) {
        this.runtimePropertiesPrefix = runtimePropertiesPrefix;
    }


    /**
     * The -Xprefs argument is appended only after the file has been written, so an IOException
     * from loading or saving leaves the VM arguments unchanged.
     */
    public void start() throws IOException {

        JwcProperties jwcProperties =
                loadProperties(defaultJwcPropertiesFile);

        // Only system properties starting with the prefix are used. With prefix "jwc",
        // -Djwc.net.timeout=30 sets timeout in section net when the default file has that section.
        jwcProperties.mergeProperties(System.getProperties(),
                runtimePropertiesPrefix);

        saveProperties(updatedJwcPropertiesFile, jwcProperties);

        vm.appendArgument("-Xprefs:" +
                updatedJwcPropertiesFile.getAbsolutePath());
    }

    public void stop() {
    }

    /**
     * The reader is closed in the finally block even when parsing throws.
     */
    private static JwcProperties loadProperties(File propertiesFile)
            throws IOException {

        BufferedReader reader =
                new BufferedReader(new FileReader(propertiesFile));
        JwcProperties jwcProperties = new JwcProperties();
        try {
            jwcProperties.load(reader);
        } finally {
            reader.close();
        }
        return jwcProperties;
    }

    /**
     * FileWriter creates or overwrites the target. The writer is closed, and so flushed, even if
     * save throws.
     */
    private static void saveProperties(final File propertiesFile,
                                       final JwcProperties jwcProperties)
            throws IOException {

        PrintWriter writer =
                new PrintWriter(new BufferedWriter(new FileWriter(propertiesFile)));
        try {
            jwcProperties.save(writer);
        } finally {
            writer.close();
        }
    }

}
