/*
 * Keeps named objects in a JNDI naming context and builds batches of object configurations from
 * module directories. createBatch resolves a base module and its imports recursively, deploying
 * each directory and adding its configurations to a new batch. startBatch then instantiates,
 * initializes and starts that batch's objects. load creates child namespaces, and stop tears down
 * children first and then batches, each newest first.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Namespace (hence namingContext) keeps track of objects using names
 * as keys.
 */
public class Namespace implements Closeable {
    private static final Logger LOGGER = Logger.getLogger(Namespace.class);
    
    /**
     * Module name to parsed definition; an entry here also marks the module as resolved, so a
     * later resolve call returns at once and the directory is deployed at most once per namespace.
     */
    protected Map<String, Module> moduleDefinitions = new HashMap<String, Module>();
    
    protected Context namingContext;
    protected BareContainer container;

    // List of namespaces organized as a tree
    protected Namespace parent;
    /**
     * Kept in creation order; stop walks it backwards.
     */
    protected ArrayList<Batch> batches = new ArrayList<Batch>();
    protected ArrayList<Namespace> childNamespaces = new ArrayList<Namespace>();
    
    public void setNamingContext(Context namingContext) {
        this.namingContext = namingContext;
    }

    public Context getNamingContext() {
        return namingContext;
    }

    public void setContainer(BareContainer container) {
        this.container = container;
    }

    public void registerSingleObject(Object object, String name) throws NamingException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Registering object " + name);
        }
        // rebind replaces any existing binding under the name instead of failing.
        namingContext.rebind(name, object);
    }

    public Object findObject(String name) throws Exception {
        return namingContext.lookup(name);
    }

    public <T> T findObject(Class<T> clazz, String name) throws Exception {
        // clazz.cast throws ClassCastException when the bound object is not of the requested type.
        return clazz.cast(namingContext.lookup(name));
    }

    public void installRootObject(String name) throws NamingException {
        LOGGER.debug("Installing root object " + name);
        Object o = namingContext.lookup(name);
        if (o == null) {
            throw new IllegalArgumentException("Cannot find root object " + name);
        }
        if (o instanceof Context) {
            // From here on, registrations, lookups and new batches use the looked-up context, and
            // the context is also bound under its own name inside itself.
            namingContext = (Context) o;
            namingContext.rebind(name, o);
        } else {
            throw new IllegalArgumentException("Root object must be inherited from Context!");
        }
    }

    public Batch startBatch(String baseModuleName, Properties environment) throws Exception {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Starting batch, base module " + baseModuleName);
        }
        // createBatch fills the batch's configurations, which the three phases below then process
        // in this fixed order.
        Batch batch = createBatch(baseModuleName);
        batch.setEnvironment(environment);
        batch.setNamingContext(namingContext);
        batch.instantiateObjects();
        batch.initializeObjects();
        batch.startObjects();
        return batch;
    }

    public Batch createBatch(String baseModuleName) throws IOException {
        HashSet<String> modules = new HashSet<String>();
        Batch batch = newBatch();
        // The batch is listed before resolution, so stop still reaches it if a later step throws.
        batches.add(batch);
        batch.init(container.containerClassLoader, newObjectConfigurations());
        // Collects only modules newly resolved by this call; ones already in moduleDefinitions
        // from an earlier batch, and jar files, are not added, so their configurations are not
        // added again.
        resolve(baseModuleName, modules);
        batch.setModules(modules);
        for (String moduleName : modules) {
            Module module = moduleDefinitions.get(moduleName);
            // The empty prefix lets top-level children keep their bare names.
            module.addToObjectConfigurations(batch.objectConfigurations, "");
        }
        return batch;
    }

    public void close() throws IOException {
        try {
            stop();
        } catch (Exception e) {
            // close may only throw IOException, so any failure from stop is carried as its cause.
            IOException ioE = new IOException();
            ioE.initCause(e);
            throw ioE;
        }
    }

    protected void stop() throws Exception {
        // Children stop before this namespace's own batches, and the latest child or batch goes
        // first.
        for (int i = childNamespaces.size() - 1; i >= 0; i--) {
            Namespace p = childNamespaces.get(i);
            p.stop();
        }
        
        for (int i = batches.size() - 1; i >= 0; i--) {
            batches.get(i).stopObjects();
        }        
    }

    /**
     * A TreeMap keeps configurations sorted by name, so traversals visit them in a fixed
     * alphabetical order.
     */
    protected TreeMap<String, ObjectConfiguration> newObjectConfigurations() {
        return new TreeMap<String, ObjectConfiguration>();
    }
    
    protected Batch newBatch() {
        // container.batch.class names a class created through its no-argument constructor; any
        // failure, including a class that is not a Batch, becomes IllegalArgumentException.
        String batchClassName = System.getProperty("container.batch.class");
        if (batchClassName != null) {
            try {
                return (Batch) Class.forName(batchClassName).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return new Batch();
    }

    /**
     * Depth-first: a module is recorded before its imports are resolved and deployed only after
     * them. Example: A imports B and B imports A; resolve(A) records A, resolve(B) records B, the
     * inner resolve(A) returns, B is deployed, then A.
     */
    void resolve(String moduleName, Set<String> modules) throws IOException {
        Module module = moduleDefinitions.get(moduleName);
        if (module != null) {
            return;
        }
        File moduleFile = container.moduleFile(moduleName);
        // A regular file is not a definition: a .jar only extends the classpath, other files are
        // ignored, and neither is recorded, so the same name is checked again next time.
        if (moduleFile.isFile()) {
            if (moduleFile.getName().endsWith(".jar")) {
                container.addModuleClasspath(moduleFile);
            }
        } else {
            // Any path that is not a regular file, whether a directory or missing, is read as a
            // Directory.
            Directory directory = new Directory();
            directory.initImports(moduleFile);
            container.addModuleClasspath(moduleFile);
            moduleDefinitions.put(moduleName, directory);
            modules.add(moduleName);
            List<String> imported = directory.getImportedModules();
            if (imported != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Module " + moduleName + " requires modules " + imported);
                }
                for (String anotherModuleName : imported) {
                    resolve(anotherModuleName, modules);
                }
            }
            container.deployDirectory(moduleFile, null, null, directory, this);
        }
    }

    public Namespace load(String[] modules, Properties p) throws Exception {
        Namespace ns = this.container.newNamespace(namingContext);
        ns.parent = this;
        // Listed before its modules run, so stop reaches a partly started child if runModules
        // throws.
        this.childNamespaces.add(ns);
        ns.runModules(Arrays.asList(modules), p);        
        return ns;
    }

    protected void runModules(List<String> modules, Properties environment) throws Exception {
        // Each module name gets its own batch, fully started before the next; list order is start
        // order.
        for (String name : modules) {
            startBatch(name, environment);
        }
    }
}
