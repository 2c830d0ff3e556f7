/*
 * Declares the operations for injecting emulator events: resume, shutdown, system and subscriber
 * events, screen state and rotation, key presses, repeats and releases, and NFC, access point and
 * clipboard events.
 */
package com.sun.jme.emulator.events.spi;

/**
 * Interface to inject events
 */
public interface EventManagerSpiMBean {
    
    public void injectResumeEvent();
    public void injectJcovEvent();
    public void injectSystemEvent(int type);
    public void injectSubscriberEvent(int index, int type);
    public void injectShutdownEvent();
    public void injectSwitchStateEvent(int magnitude);
    public void injectScreenStateChangedEvent(int screenId, int state);
    public void injectIdleScreenStateChangedEvent(boolean idle);

    public void injectRotateEvent(int width, int height);
    
    /**
     * The three key methods share one parameter list.
     */
    public void injectKeyPressedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar);
    public void injectKeyRepeatedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar);
    public void injectKeyReleasedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar);

    public void injectMTAEvent(int command, int delta);
    
    public void injectNfcEvent(boolean discover, int service);

    public void injectAccessPointEvent(int accessPointId, int eventType);

    public void injectClipboardEvent(int dataType, int eventNature);
    
}
