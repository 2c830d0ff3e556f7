/*
 * Runs the main namespace in the following order. It first starts an optional init module and root
 * object from system properties, then creates the shutdown latches and return code. These are
 * registered with the standard streams and arguments, and a JVM shutdown hook is installed. The
 * configured modules run next, followed by the subclass's main, and stop is always called.
 * shutdownLatch is released by shutdown or by the hook. The hook waits up to a minute for
 * shutdownFinished, which run counts down after everything has finished, so JVM exit waits for
 * stop.
 */
package com.sun.jme.toolkit.bootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public abstract class MainNamespace
    extends Namespace
    implements MainNamespaceMBean {

    private static final Logger LOGGER = Logger.getLogger(MainNamespace.class);

    /**
     * 60000 ms, which is 60 seconds, is the longest the shutdown hook waits for shutdownFinished.
     */
    private static final long SHUTDOWN_WAIT_TIME = 60000L;

    protected static final String ROOT_OBJECT_PROPERTY = "root.object";
    protected static final String INIT_MODULE_PROPERTY = "init.module";
    protected static final String MODULES_PROPERTY = "modules";
    protected static final String PROCESS_PROPERTY = "process";

    protected CountDownLatch shutdownLatch;
    protected CountDownLatch shutdownFinished;
    protected AtomicInteger returnCode;
    
    protected int run(String[] args) throws Exception {
        startInitModule();

        installRootObject();

        // The latches and return code are created and registered only after the init module and
        // root object have been set up.
        this.shutdownLatch = new CountDownLatch(1);
        this.shutdownFinished = new CountDownLatch(1);
        this.returnCode = new AtomicInteger();

        registerSingleObject(this, "main-namespace");
        registerSingleObject(container, "container");
        registerSingleObject(shutdownLatch, "shutdown-latch");
        registerSingleObject(shutdownFinished, "shutdown-finished");
        registerSingleObject(returnCode, "return-code");
        registerSingleObject(System.out, "stdout");
        registerSingleObject(System.err, "stderr");
        registerSingleObject(System.in, "stdin");
        // The arguments are registered as a mutable ArrayList copy.
        registerSingleObject(new ArrayList(Arrays.asList(args)), "args");

        // The hook is installed before any module runs, so an external JVM shutdown during modules
        // or main still releases shutdownLatch.
        installShutdownHook();

        try {
            runModules(args);
        } finally {
            shutdownFinished.countDown();
            LOGGER.debug("Shutdown finished");
        }
        return returnCode.get();
    }

    private Batch startInitModule() throws Exception {
        String initModuleName = System.getProperty(INIT_MODULE_PROPERTY);
        if (initModuleName != null) {
            return startBatch(initModuleName, System.getProperties());
        }
        return null;
    }

    private void installRootObject() throws NamingException {
        String initModRootObjectName = System.getProperty(ROOT_OBJECT_PROPERTY);
        if (initModRootObjectName != null) {
            installRootObject(initModRootObjectName);
        }
    }

    /**
     * Any Throwable from the modules or from main is logged and rethrown wrapped in an Exception;
     * stop runs in every case.
     */
    void runModules(String[] args) throws Exception {
        try {
            runModules(modulesList(), System.getProperties());
            main(args);
        } catch (Throwable t) {
            LOGGER.error(t, t);
            throw new Exception(t);
        } finally {
            stop();
        }
    }

    protected abstract void main(String[] args) throws Exception;

    /**
     * Releases threads waiting on shutdownLatch; calls after the first have no further effect,
     * since the count is already zero.
     */
    public void shutdown() {
        shutdownLatch.countDown();
    }

    /**
     * The comma or list form in "modules" is parsed by StringUtils.parseList. Without it, the
     * single mandatory "process" property is used.
     */
    protected static List<String> modulesList() {
        String modulesAll = System.getProperty(MODULES_PROPERTY);
        if (modulesAll != null) {
            return StringUtils.parseList(modulesAll);
        } else {
            return Arrays.asList(
                    StringUtils.mandatorySystemPropertyValue(PROCESS_PROPERTY)
            );
        }
    }

    private void installShutdownHook() {
        Thread shutdownHook = new Thread() {
            public void run() {
                LOGGER.debug("Executing shutdown hook.");
                shutdownLatch.countDown();
                try {
                    // An interrupt ends the wait early, and the hook then returns.
                    shutdownFinished.await(SHUTDOWN_WAIT_TIME, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Don't worry about exceeding the timeout
                }
                LOGGER.debug("Shutdown hook executed.");
            }
        };

        Runtime runtime = Runtime.getRuntime();
        runtime.addShutdownHook(shutdownHook);
    }
}
