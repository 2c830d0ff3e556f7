package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.io.IOException;

/**
 * The metafile (global/_<bundle>) that lists the locales holding a bundle; "" is the global
 * locale.
 */
public interface Metafile {
    /**
     * Replaces the locales in memory with those listed in the file.
     */
    void read() throws IOException;

    /**
     * Saves the locales held in memory to the metafile.
     */
    void write() throws IOException;

    String getBundlename();

    boolean contains(String locale);

    void addLocale(String locale);

    void removeLocale(String locale);

    String[] getLocales();
}
