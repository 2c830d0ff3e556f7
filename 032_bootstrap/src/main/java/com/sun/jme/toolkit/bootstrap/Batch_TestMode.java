package com.sun.jme.toolkit.bootstrap;

/**
 * A batch of objects to be processed by a Container - in tests.
 * 
 * <p>Objects are neither started nor stopped.</p>
 */
public class Batch_TestMode extends Batch {

    /**
     * close calls stopObjects, so closing a test batch also flushes nothing.
     */
    @Override
    public void startObjects() throws Exception {
        // Do nothing
    }

    @Override
    public void stopObjects() throws Exception {
        // Do nothing
    }
}
