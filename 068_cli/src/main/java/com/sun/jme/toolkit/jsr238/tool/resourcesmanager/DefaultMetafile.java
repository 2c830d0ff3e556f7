package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The metafile global/_<bundle>: the bundle's locales as UTF-8 text separated by spaces, the
 * global locale ("") written under the reserved name "global". A metafile left with no locale is
 * deleted.
 */
public class DefaultMetafile implements Metafile {
    /**
     * Written in place of the global locale "", which would otherwise vanish between the
     * separators.
     */
    private static final String GLOBAL = "global";

    private final File file;
    private final String bundlename;
    private final List<String> locales = new ArrayList<String>();

    public DefaultMetafile(File globalDir, String bundlename) {
        this.file = new File(globalDir, "_" + bundlename);
        this.bundlename = bundlename;
    }

    /**
     * Replaces the locales in memory with the file's; a missing file throws.
     */
    public void read() throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        locales.clear();
        // An empty file gives one empty piece, which is skipped, so it yields no locales.
        for (String locale : text.trim().split("\\s+")) {
            if (locale.length() > 0) {
                locales.add(locale.equals(GLOBAL) ? "" : locale);
            }
        }
    }

    public void write() throws IOException {
        // An empty list deletes the file instead of writing an empty one.
        if (locales.isEmpty()) {
            Files.deleteIfExists(file.toPath());
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String locale : locales) {
            // The locales "" and "en" give "global en".
            text.append(text.length() == 0 ? "" : " ").append(locale.length() == 0 ? GLOBAL : locale);
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public String getBundlename() {
        return bundlename;
    }

    public boolean contains(String locale) {
        return locales.contains(locale);
    }

    public void addLocale(String locale) {
        // Duplicates are ignored, so the list keeps the order of first addition.
        if (!locales.contains(locale)) {
            locales.add(locale);
        }
    }

    public void removeLocale(String locale) {
        locales.remove(locale);
    }

    public String[] getLocales() {
        return locales.toArray(new String[locales.size()]);
    }

    public String toString() {
        return file.getPath();
    }
}
