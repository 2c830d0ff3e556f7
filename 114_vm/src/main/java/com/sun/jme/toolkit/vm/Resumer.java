package com.sun.jme.toolkit.vm;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

/**
 * Resumer provides facility to resume System when it is paused.
 *
 */
public class Resumer {

    private EventManagerSpi eventManager;
    /**
     * Milliseconds to sleep after injecting the resume event; zero means no wait.
     */
    private int timeout;

    public Resumer() {
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setTimeout(int value) {
        timeout = value;
    }


    /**
     * Returns only after the resume event is injected and the timeout has elapsed. eventManager
     * must be set before this is called.
     */
    public void stop() throws InterruptedException {
        eventManager.injectResumeEvent();
        Thread.sleep(timeout);
    }
}
