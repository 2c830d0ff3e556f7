/*
 * Callbacks for the container being initialized, started and stopped.
 */
package com.sun.jme.toolkit.bootstrap;

public interface ContainerListener {
    void initialized();
    void started();
    void stopped();
}
