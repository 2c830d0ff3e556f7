/*
 * Management interface whose shutdown MainNamespace implements by releasing its shutdown latch.
 */
package com.sun.jme.toolkit.bootstrap;

public interface MainNamespaceMBean {

    void shutdown();
}
