/*
 * Blocks the main step on the shared shutdown latch until it is released.
 */
package com.sun.jme.toolkit.bootstrap;

public class MainNamespace_Latch extends MainNamespace {
    @Override
    protected void main(String[] commandLineArgs) throws Exception {
        shutdownLatch.await();
    }
}
