package com.sun.jme.toolkit.jadtool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Runs the JadTool main method, looked up by reflection, on its own thread
 * and counts down the shutdown latch once it has finished.
 */
public class JadToolWrapper {
    private static final Logger LOGGER = Logger.getLogger(JadToolWrapper.class);
    /**
     * Every element must be a String, since the list is copied into a String array for main.
     */
    private ArrayList args;
    private Class jadtoolImpl;
    private CountDownLatch shutdownLatch;
    private AtomicInteger returnCode;

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void setArguments(ArrayList args) {
        this.args = args;
    }

    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }
    
    /**
     * Arguments and latch must be set first; blocks until main returns, then rethrows any lookup
     * or call failure.
     */
    public void start() throws Exception {
            // One-element array lets the runnable hand its exception back through a captured final
            // local.
            final Exception[] failure = new Exception[1];
            Thread thread = new Thread(new Runnable(){
                    public void run(){
                        try {
                            jadtoolImpl = Class.forName("com.sun.midp.jadtool.JadTool");
                            Method mainMethod = jadtoolImpl.getMethod("main", new Class[]{String[].class});
                            // Null receiver because main is static; the String array is wrapped so
                            // it arrives as one argument.
                            mainMethod.invoke(null, new Object[] {args.toArray(new String[args.size()])});                
                        } catch (Exception e){
                            LOGGER.error("Failed to call main JadTool implementation!", e);
                            failure[0] = e;
                        }
                    }
                }
            );
            thread.start();
            // Joining keeps start synchronous and makes the failure written by the thread visible
            // here.
            thread.join();
            // Counted down before rethrowing, so waiters are released even when the call failed.
            shutdownLatch.countDown();
            if (failure[0] != null) {
                throw failure[0];
            }
    }
}
