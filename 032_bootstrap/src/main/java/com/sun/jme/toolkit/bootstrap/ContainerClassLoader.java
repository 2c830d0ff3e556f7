/*
 * URLClassLoader that module code and configuration are added to. When notLockable is set, jar
 * files are opened as NotLockableJarFile instances and kept in a map; their manifest Class-Path
 * entries are followed recursively. In that mode, class and resource lookups read this map instead
 * of the URLClassLoader path, and getResourceAsStream asks the parent first. addModuleClasspath
 * accepts a single file, or a module directory whose code entries and then its conf directory are
 * added once each.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class ContainerClassLoader extends URLClassLoader {
    
    private static final Logger LOGGER = Logger.getLogger(ContainerClassLoader.class);

    /**
     * Only the directory branch of addModuleClasspath records URLs here; single files and direct
     * addURL calls are not tracked.
     */
    private HashSet<URL> addedUrls = new HashSet<URL>();

    /**
     * Fixed at construction, this flag selects between the two lookup paths in every overridden
     * find and get method.
     */
    private boolean notLockable;
    /**
     * Keyed by jar file. Iteration follows HashMap order, so when two jars hold the same entry,
     * the order in which they were added does not decide which one answers.
     */
    private Map<File, NotLockableJarFile> jars = new HashMap<File, NotLockableJarFile>();

    public ContainerClassLoader(ClassLoader parent) {
        this(parent, false);
    }

    public ContainerClassLoader(ClassLoader parent, boolean notLockable) {
        super(new URL[0], parent);
        // When export.container.classloader is set, this loader is stored in the system properties
        // under container.classloader.
        if (System.getProperty("export.container.classloader") != null) {
            System.getProperties().put("container.classloader", this);
        }
        this.notLockable = notLockable;
    }

    /**
     * In notLockable mode, a URL that resolves to an existing .jar file goes into the jar map.
     * Directories, other files and URLs that cannot be turned into a File (any Throwable) fall
     * through to super.addURL. In that mode findClass and findResources do not search those super
     * URLs.
     */
    @Override
    protected void addURL(URL url) {
        if (notLockable) {
            try {
                File f = new File(url.toURI());
                if (f.isFile() && f.getName().endsWith(".jar")) {
                    addNotLockableJars(f);
                    return;
                }
            } catch (Throwable t) {
                // drop through to super.addURL(url)
            }
        }
        super.addURL(url);
    }

    /**
     * The containsKey guard makes revisits no-ops, so Class-Path entries that refer to each other
     * end. Entries are split on single spaces and resolved against the jar's directory, and empty
     * pieces from repeated spaces are skipped. Missing files and jars that fail to open are
     * skipped silently.
     */
    private void addNotLockableJars(File f) {
        if (f.exists() && !jars.containsKey(f)) {
            NotLockableJarFile jar;
            try {
                jar = new NotLockableJarFile(f);
            } catch (IOException ex) {
                // don't add bad jar
                return;
            }
            jars.put(f, jar);
            Manifest mf = jar.getManifest();
            if (mf == null) {
                return;
            }
            String classPath = mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath == null) {
                return;
            }
            File dir = f.getParentFile();
            for (String path : classPath.split(" ")) {
                if (path.length() != 0) {
                   addNotLockableJars(new File(dir, path));
                }
            }
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (notLockable) {
            byte[] data = loadClassDataFromNotLockableJars(name);
            if (data == null) {
                throw new ClassNotFoundException("Could not find class " + name);
            }
            // After defining the class, a package with no attributes is defined if none exists
            // yet, so getPackage works for classes from the map.
            Class klass = defineClass(name, data, 0, data.length);
            String pkgName = extractPackageName(name);
            if (pkgName != null && getPackage(pkgName) == null) {
                definePackage(pkgName, null, null, null, null, null, null, null);
            }
            return klass;
        } else {
            return super.findClass(name);
        }
    }

    /**
     * "a.b.C" gives "a.b"; a class in the default package gives null, and then no package is
     * defined.
     */
    private String extractPackageName(String name) {
        int bound = name.lastIndexOf('.');
        return (bound >= 0) ? name.substring(0, bound) : null;
    }

    private byte[] loadClassDataFromNotLockableJars(String name) {
        // "a.b.C" becomes "a/b/C.class"; a nested class "a.b.C$D" becomes "a/b/C$D.class".
        byte[] data = getResourceFromNotLockableJarFile(name.replace('.', '/') + ".class");
        return (data == null) ? null : data;
    }

    /**
     * The first jar in map order that has the entry answers. A read error is logged, and the
     * search continues with the next jar. Null means no jar could supply it.
     */
    private byte[] getResourceFromNotLockableJarFile(String name) {
        for (NotLockableJarFile jar : jars.values()) {
            if (jar.hasEntry(name)) {
                try {
                    return jar.getData(name);
                } catch (IOException ex) {
                    LOGGER.error(
                            "Unable to read from JAR file [" + jar.getJarFilePointer() + "]",
                            ex);
                }
            }
        }
        return null;
    }

    /**
     * The parent is consulted first; only if it returns null is the data read from the jar map and
     * returned as an in-memory stream.
     */
    @Override
    public InputStream getResourceAsStream(String name) {
        if (notLockable) {
            InputStream in = getParent().getResourceAsStream(name);
            if (in != null) {
                return in;
            }
            byte[] data = getResourceFromNotLockableJarFile(name);
            return (data == null) ? null : new ByteArrayInputStream(data);
        } else {
            return super.getResourceAsStream(name);
        }
    }

    /**
     * Takes the first URL from findResources; an IOException gives null.
     */
    @Override
    public URL findResource(String name) {
        if (notLockable) {
            try {
                Enumeration<URL> urls = findResources(name);
                return urls.hasMoreElements() ? urls.nextElement() : null;
            } catch (IOException ex) {
                return null;
            }
        } else {
            return super.findResource(name);
        }
    }

    @Override
    public Enumeration<URL> findResources(String name) throws IOException {
        if (notLockable) {
            List<URL> urls = new ArrayList<URL>();
            for (NotLockableJarFile jar : jars.values()) {
                if (jar.hasEntry(name)) {
                    URL u = jar.getEntryURL(name);
                    if (u != null) {
                        urls.add(u);
                    }
                }
            }
            return Collections.enumeration(urls);
        } else {
            return super.findResources(name);
        }
    }

    /**
     * A plain file, such as a jar, is added directly. For a directory, code entries come before
     * the conf directory, so in the URLClassLoader search path a name present in both is found in
     * code first. URLs seen before are only logged.
     */
    void addModuleClasspath(File moduleDir) throws MalformedURLException {
        if (moduleDir.isFile()) {
            addURL(moduleDir.toURI().toURL());
        } else {
            List<URL> urls = new ArrayList<URL>();
            addModuleCodeToClasspath(urls, moduleDir);
            addModuleConfToClasspath(urls, moduleDir);
            for (URL url : urls) {
                if (addedUrls.contains(url)) {
                    LOGGER.debug("Already added: " + url);
                } else {
                    LOGGER.debug("Adding to classpath: " + url);
                    addURL(url);
                    addedUrls.add(url);
                }
            }
        }
    }

    /**
     * The conf directory is added only if it exists and is a directory.
     */
    static void addModuleConfToClasspath(List<URL> urls, File moduleDir) throws MalformedURLException {
        File confDir = new File(moduleDir, "conf");
        if (confDir.exists() && confDir.isDirectory()) {
            urls.add(confDir.toURI().toURL());
        }
    }

    /**
     * The code directory is handed to DirectoryListUtils only if it exists and is a directory.
     */
    static void addModuleCodeToClasspath(List<URL> urls, File moduleDir) throws MalformedURLException {
        File codeDir = new File(moduleDir, "code");
        if (codeDir.exists() && codeDir.isDirectory()) {
            DirectoryListUtils.appendAllFilesInDirectory(urls, codeDir);
        }
    }
}
