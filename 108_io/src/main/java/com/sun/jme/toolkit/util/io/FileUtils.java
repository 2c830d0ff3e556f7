/*
 * File-system helpers for removing directory trees, copying files and folders byte for byte,
 * making self-deleting temporary copies, finding API jars, and turning path-list strings into File
 * arrays and back. deleteDir and deleteDirIml call each other to empty a tree from the bottom up
 * before the top directory is removed. splitFileListString and createFileListString are inverses,
 * so normalizeFileListString passes a list through both.
 */
package com.sun.jme.toolkit.util.io;

import com.sun.kvem.environment.ToolkitDirs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Utility methods for files.
 *
 */
public class FileUtils {

    /**
     * Empties the tree first, because a directory with children cannot be deleted. Returns true
     * whenever the path is not a directory afterwards, so a plain file or a missing path also
     * gives true.
     */
    public static boolean deleteDir(File dir) {
        deleteDirIml(dir);
        boolean dirExists = false;

        try {
            dir.delete();
            dirExists = dir.isDirectory();
        } catch (SecurityException s) {
            s.printStackTrace();
        }

        return !dirExists;
    }

    /**
     * Subdirectories go back through deleteDir, which empties them before they are deleted. Plain
     * files are deleted directly, and a non-directory argument is deleted itself.
     */
    private static void deleteDirIml(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; ++i) {
                File child = new File(dir, children[i]);
                if (child.isDirectory()) {
                    deleteDir(child);
                    child.delete();
                } else {
                    child.delete();
                }
            }
        } else {
            dir.delete();
        }
    }

    public static void copyFile(File inFile, File outFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;


        try {
            int n;
            byte[] b = new byte[1024];
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);

            // read returns -1 only at end of stream. Writing just the n bytes read keeps the last,
            // partly filled buffer from adding stale bytes.
            while ((n = in.read(b)) > -1) {
                out.write(b, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing source, or an output whose parent folder is absent, reaches the caller as
            // a plain IOException.
            throw new IOException("File Not Found: "+e);
        } finally {
            // The nested finally still closes the output stream when closing the input throws.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    public static File copyToTempFile(File inFile,
                                      String prefix,
                                      String suffix) throws IOException {

        // The temporary file is made in the source file's own directory, not the system temp
        // folder.
        File outFile = File.createTempFile(
                prefix, suffix, inFile.getAbsoluteFile().getParentFile());

        // Boolean.getBoolean is true only when the system property kvem.savetmp equals "true".
        // Setting it keeps the copy after exit.
        if (!Boolean.getBoolean("kvem.savetmp")) {
            outFile.deleteOnExit();
        }

        copyFile(inFile, outFile);

        return outFile;
    }


    /**
     * A missing source returns without error. outdir itself is never created here, so it must
     * already exist before files are copied into it. Only subfolders are made, with mkdirs.
     */
    public static void copyDirectory(File indir, File outdir,
                                     boolean includingSubDir)
                                     throws IOException {

        if (!indir.exists()) {
            return;
        }

        File[] files = indir.listFiles();
        for (File file : files) {

            if (!file.isDirectory()) {
                copyFile(file, new File(outdir, file.getName()));
            } else if (includingSubDir) {

                File toDir = new File(outdir, file.getName());
                toDir.mkdirs();

                copyDirectory(file, toDir, true);
            }
        }
    }  

    public static File[] getAPIFiles() {
        FileFilter filter = new FileFilter() {

            public boolean accept(File path) {
                String name = path.getName();
                int nameLength = name.length();

                // Needing more than four characters rules out a bare ".jar" name. The suffix check
                // ignores case, so "x.JAR" passes. Any IOException while opening the jar skips it.
                if (nameLength > 4 && name.substring(nameLength - 4).equalsIgnoreCase(".jar")) {
                    try {
                        JarFile jarFile = new JarFile(path);
                        Manifest manifest = jarFile.getManifest();
                        // getManifest returns null for a jar without a manifest, so such a jar
                        // is skipped.
                        if (manifest == null) {
                            return false;
                        }
                        Attributes attributes = manifest.getMainAttributes();
                        String type = attributes.getValue("API-Type");

                        // Only the presence of API-Type is tested, never its value.
                        return type != null;
                    } catch (IOException ioe) {
                        return false;
                    }
                }
                return false;
            }
        };

        return new File(ToolkitDirs.API).listFiles(filter);
    }

    public static File[] splitFileListString(String value) {
        return splitFileListString(value, File.pathSeparator);
    }

    /**
     * Example with ";": "a.jar;;b.jar " gives addFile(0,5) for "a.jar". The empty span (6,6) is
     * skipped. The tail (7,13) is trimmed to "b.jar", so two files result. An empty value gives an
     * empty array.
     */
    public static File[] splitFileListString(String value, String splitValue) {
        final ArrayList<File> files = new ArrayList<File>();

        int index = value.indexOf(splitValue);
        int lastIndex = 0;

        while (index != -1) {
            addFile(files, value, lastIndex, index);
            lastIndex = index + splitValue.length();
            index = value.indexOf(splitValue, lastIndex);
        }
    addFile(files, value, lastIndex, value.length());

        return files.toArray(new File[files.size()]);
    }

    public static String createFileListString(File[] files) {
        return createFileListString(files, File.pathSeparator);
    }

    /**
     * Joins absolute paths with no trailing separator, so relative entries become absolute. An
     * empty array gives "".
     */
    public static String createFileListString(File[] files, String splitValue) {
        if (files.length == 0) {
            return "";
        }

        StringBuilder classpath = new StringBuilder(files[0].getAbsolutePath());

        for (int i = 1; i < files.length; ++i) {
            classpath.append(splitValue);
            classpath.append(files[i].getAbsolutePath());
        }

        return classpath.toString();
    }

    public static String normalizeFileListString(String value) {
        return normalizeFileListString(value, File.pathSeparator);
    }

    /**
     * Drops blank entries and makes paths absolute while keeping the same separator.
     */
    public static String normalizeFileListString(String value, String splitValue) {
        return createFileListString(splitFileListString(value, splitValue), splitValue);
    }


    /**
     * Entries are trimmed, and empty or whitespace-only entries are dropped.
     */
    private static void addFile(List<File> files, String path, int from, int to) {
    if (from == to) {
        return;
    }
    String entry = path.substring(from, to).trim();

    if (entry.length() > 0) {
        files.add(new File(entry));
    }
    }
}
