/*
 * Turns a module directory tree into a map of child definitions keyed by object name. Each plain
 * file is passed to the FileDeployer registered for its extension, and the resulting
 * ObjectConfiguration is stored under the file name without its extension. A ".module" file with
 * no deployer names another module directory; that directory is found through modulesDirs or
 * modulesDir, added to the class loader and merged into the same map. Subdirectories named after a
 * deployed object become that object's children, and the rest become Directory modules.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class DeployerManager {

    static final Logger LOGGER = Logger.getLogger(DeployerManager.class);

    /**
     * One deployer per extension; registering another deployer for the same extension replaces the
     * earlier one.
     */
    private Map<String, FileDeployer> extension2deployer =
            new ConcurrentHashMap<String, FileDeployer>();

    protected File modulesDir;
    protected File[] modulesDirs;
    protected ContainerClassLoader containerClassLoader;

    public void addFileDeployer(FileDeployer fileDeployer) {
        extension2deployer.put(fileDeployer.fileExtension(), fileDeployer);
    }

    /**
     * Creates a fresh Directory and fills its children map through the overloads below.
     */
    Directory deployDirectory(File dir,
                              String parent,
                              String modName,
                              Namespace namespace)
            throws IOException {
        Directory mod = new Directory();
        deployDirectory(dir, parent, modName, mod, namespace);
        return mod;
    }

    void deployDirectory(File dir,
                         String parent,
                         String modName,
                         Directory dirModule,
                         Namespace namespace)
            throws IOException {
        deployDirectory(dir, parent, modName,
                dirModule.createChildrenDefinitions(),
                namespace);
    }

    void deployDirectory(File dir,
                         String parent,
                         String modName,
                         Map<String, Module> childrenDefs,
                         Namespace namespace)
            throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Reading object configurations from " + dir);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Parent: " + parent);
        }
        // XXX: Do we need ordering for these files?
        File[] objectFiles =
                dir.listFiles(
                new FileFilter() {
                    // Accepts regular files whose names do not start with a dot.
                    public boolean accept(File file) {
                        return (!file.isDirectory()) && (!file.getName().startsWith("."));
                    }
                }
        );
        File[] dirs =
                dir.listFiles(
                new FileFilter() {
                    // Skips code and conf, which ContainerClassLoader consumes, as well as log and
                    // any directory whose name starts with a dot.
                    public boolean accept(File file) {
                        return file.isDirectory() &&
                                (!file.getName().equals("code")) &&
                                (!file.getName().equals("conf")) &&
                                (!file.getName().equals("log")) &&
                                (!file.getName().startsWith("."));
                    }
                }
        );
        // Holds only ".parent", and only when parent is non-null.
        Properties dirConfig = commonProperties(dir, parent);
        LOGGER.debug("Deploying object files...");
        File objectFile;
        int i, len = objectFiles.length;
        for (i = 0; i < len; i ++) {
            objectFile = objectFiles[i];
            FileDeployer fileDeployer = findDeployer(objectFile);
            if (fileDeployer == null) {
                // The ".module" property names a module directory. It is resolved by moduleFile,
                // so a missing module throws. Its contents are deployed into this same children
                // map with the same parent and a null modName, so they appear at this level. A
                // file module is only added to the classpath.
                if (objectFile.getName().endsWith(".module")) {
                    Properties deploy =
                            FileUtils.readProperties(objectFile);
                    File moduleDir =
                            moduleFile(deploy.getProperty(".module"));
                    addModuleClasspath(moduleDir);
                    if (moduleDir.isDirectory()) {
                        deployDirectory(moduleDir, parent, null,
                                childrenDefs, namespace);
                    }
                } else {
                    LOGGER.warn("No deployer found for object file " +
                            objectFile);
                }
            } else {
                // For "db.conn.xml", objName is "db.conn". The configuration's parent then becomes
                // Module.name(modName, "db"), and, unless the deployer already set one, the attach
                // method is the setter name ReflectionUtils derives from "conn".
                String objName = objectName(objectFile);
                ObjectConfiguration conf = fileDeployer.deploy(parent,
                        dirConfig, objectFile, objName, namespace);
                // A null configuration is not recorded. A duplicate objName overwrites the earlier
                // entry.
                if (conf != null) {
                    int p = objName.lastIndexOf('.');
                    if (p != -1) {
                        conf.parent =
                                Module.name(modName, objName.substring(0, p));
                        if (conf.parentAttachMethod == null) {
                            conf.parentAttachMethod = ReflectionUtils.setterName(
                                    objName.substring(p + 1));
                        }
                    }
                    childrenDefs.put(objName, conf);
                }
            }
        }
        // Directories without a matching object are deployed afterwards:
        List<File> notProcessedDirs = new ArrayList<File>();
        // Process dirs that belong to an already deployed object:
        for (int j = 0, dlen = dirs.length; j < dlen; j ++) {
            // Runs after every file, so a directory can find the object it belongs to regardless
            // of listing order.
            File dataDir = dirs[j];
            String dataDirName = dataDir.getName();
            Module dirMod =
                    childrenDefs.get(dataDirName);
            // The matching object's children are deployed from this directory, with parent and
            // module name both set to Module.name(modName, dirName).
            if (dirMod != null) {
                // XXX: range of allowed characters of directory names:
                File modDir = new File(dir, dataDirName);
                String objName = Module.name(modName, modDir.getName());
                dirMod.createChildrenDefinitions();
                deployDirectory(modDir, objName,
                        Module.name(modName, modDir.getName()),
                        dirMod.childrenDefinitions,
                        namespace);
            } else {
                notProcessedDirs.add(dataDir);
            }
        }
        // Process the remaining directories last:
        for (File notProcessedDir : notProcessedDirs) {
            // A directory is skipped when a definition with its name is already present in this
            // map.
            String objName = notProcessedDir.getName();
            Module exists = childrenDefs.get(objName);
            if (exists != null) {
                continue;
            }
            LOGGER.debug("Processing directory " + notProcessedDir);
            // Its parent stays the enclosing parent, while the module name gains the directory
            // name.
            Directory data =
                    deployDirectory(notProcessedDir, parent,
                            Module.name(modName, objName), namespace);
            childrenDefs.put(objName, data);
        }
    }

    /**
     * Takes the text after the last dot: "a.b.xml" gives "xml", and a name without a dot is used
     * whole.
     */
    public FileDeployer findDeployer(File objectFile) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Looking for deployer for " + objectFile);
        }
        String objectFileName = objectFile.getName();
        String extension =
                objectFileName.substring(
                objectFileName.lastIndexOf('.') + 1);
        return findDeployer(extension);
    }

    public FileDeployer findDeployer(String extension) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Looking for deployer for extension " + extension);
        }
        return extension2deployer.get(extension);
    }

    /**
     * Strips only the last extension, so "a.b.xml" gives "a.b" and "README" stays "README".
     */
    private String objectName(File objectFile) {
        String name = objectFile.getName();
        int p = name.lastIndexOf('.');
        return p == -1 ? name : name.substring(0, p);
    }

    /**
     * dir is only logged; the result depends on parent alone.
     */
    Properties commonProperties(File dir,
                                String parent) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Creating common properties for dir " + dir);
        }
        Properties defaults = new Properties();
        if (parent != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Default parent: " + parent);
            }
            defaults.put(".parent", parent);
        }
        return defaults;
    }

    /**
     * Each directory in modulesDirs is tried in order, and the first one containing the name wins.
     * After that, modulesDir is tried, and if the module is still missing an
     * IllegalArgumentException is thrown.
     */
    protected File moduleFile(String moduleDirName) {
        if (modulesDirs != null) {
            File mdir;
            for (int i = 0; i < modulesDirs.length; i ++) {
                mdir = modulesDirs[i];
                File modDir = new File(mdir, moduleDirName);
                if (modDir.exists()) {
                    return modDir;
                }
            }
        }
        File modDir = new File(modulesDir, moduleDirName);
        if (!modDir.exists()) {
            throw new IllegalArgumentException("Cannot find module " + moduleDirName);
        }
        return modDir;
    }

    /**
     * Does nothing until a class loader has been set.
     */
    protected void addModuleClasspath(File modDir) throws MalformedURLException {
        if (containerClassLoader != null) {
            containerClassLoader.addModuleClasspath(modDir);
        }
    }
}
