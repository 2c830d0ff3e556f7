/*
 * Runs a configured keytool implementation's static main on a worker thread, then copies its exit
 * status into a shared holder and counts down a latch. Default keystore paths are first published
 * as system properties. The implementation, arguments, return-code holder and latch must all be
 * set before start, which blocks until the worker ends.
 */
package com.sun.jme.toolkit.mekeytool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Wrapper class for ME keytool. Runs the configured implementation's main method on a separate thread
 * and records its exit status.
 */
public class MeKeyToolWrapper {
    private static final Logger LOGGER = Logger.getLogger(MeKeyToolWrapper.class);
    private CountDownLatch shutdownLatch;
    /**
     * Copied into a String[] for main, so every element must be a String or the copy fails inside
     * run and is only logged.
     */
    private ArrayList args;
    private Object meKeytoolImpl;
    private String defaultMeKeystore;
    private String defaultKeystore;
    /**
     * Shared with the caller; left unchanged if main or getExitStatus throws.
     */
    private AtomicInteger returnCode;


    public void setShutdownLatch(final CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void setArguments(final ArrayList args) {
        this.args = args;
    }

    public void setMeKeytoolImpl(final Object meKeytoolImpl) {
        this.meKeytoolImpl = meKeytoolImpl;
    }

    public void setDefaultMeKeystore(final String defaultMeKeystore) {
        this.defaultMeKeystore = defaultMeKeystore;
    }

    public String getDefaultMeKeystore() {
        return defaultMeKeystore;
    }

    public void setDefaultKeystore(final String defaultKeystore) {
        this.defaultKeystore = defaultKeystore;
    }

    public String getDefaultKeystore() {
        return defaultKeystore;
    }

    public void setReturnCode(final AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }

    public void start() throws Exception {
        if(meKeytoolImpl == null) {
            LOGGER.fatal("ME keytool implementation wasn't set!");
            return;
        }

        // A null or empty path leaves any existing property value untouched.
        if(getDefaultMeKeystore() != null && getDefaultMeKeystore().length() > 0) {
            System.setProperty("default.mekeystore", getDefaultMeKeystore());
            LOGGER.info("Set default ME keystore to " + getDefaultMeKeystore());
        }

        if(getDefaultKeystore() != null && getDefaultKeystore().length() > 0) {
            System.setProperty("default.keystore", getDefaultKeystore());
            LOGGER.info("Set default keystore to " + getDefaultKeystore());
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The target is null because main is static; the array is wrapped in Object[]
                    // so it reaches main as its single argument instead of being spread as
                    // varargs.
                    meKeytoolImpl.getClass().getMethod("main", String[].class).invoke(null, new Object[]{args.toArray(new String[args.size()])});

                    // If the class has no getExitStatus, getMethod throws and the catch below logs
                    // it.
                    final Method method = meKeytoolImpl.getClass().getMethod("getExitStatus", null);
                    if (method != null)
                        returnCode.set((Integer) method.invoke(meKeytoolImpl, null));
                } catch (Exception e) {
                    LOGGER.error("Failed to call main MEKeyTool implementation!", e);
                }
            }
        });
        thread.start();
        // Joining means the latch counts down only after the worker has finished, whether it
        // succeeded or logged an error.
        thread.join();

        shutdownLatch.countDown();
    }
}
