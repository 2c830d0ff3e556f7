/*
 * Integer codes for application states, state-transition events and run option bits. A transition
 * event packs the new state into the low byte (STATE_MASK) and the previous state into the bits
 * above STATE_SHIFT. So event & STATE_MASK gives the new state, and event >> STATE_SHIFT gives the
 * old one. The remaining events are plain sequential numbers, and the FLAG_ values are single bits
 * meant to be ORed together.
 */
package com.sun.jme.services.appmanager;

public final class AppManagerConstants
{
    private AppManagerConstants() { }

    // Application states.
    public static final int STATE_APP_UNINSTALLED = 0;
    public static final int STATE_APP_INSTALLED = 1;
    public static final int STATE_APP_RUNNING = 2;
    public static final int STATE_APP_STOPPED = 3;
    public static final int STATE_APP_MOVED_TO_FOREGROUND = 4;
    public static final int STATE_APP_MIDLET_INSTALLED = 5;
    /**
     * State values must stay within 0..255 so that they fit the low byte of a packed event.
     */
    public static final int STATE_MASK = 0xFF;
    public static final int STATE_SHIFT = 8;

    // State transition events: new state in the low byte, previous state above STATE_SHIFT.
    public static final int EVENT_APP_INSTALLED = STATE_APP_INSTALLED;
    /**
     * Installed to running: 2 | (1 << 8) = 258, and decoding gives 258 & 0xFF = 2 and 258 >> 8 =
     * 1.
     */
    public static final int EVENT_APP_STARTED = STATE_APP_RUNNING |
            (STATE_APP_INSTALLED << STATE_SHIFT);
    public static final int EVENT_APP_STOPPED = STATE_APP_INSTALLED |
            (STATE_APP_RUNNING << STATE_SHIFT);
    public static final int EVENT_APP_MIDLET_STOPPED = STATE_APP_MIDLET_INSTALLED |
            (STATE_APP_RUNNING << STATE_SHIFT);
    /**
     * The new state is 0, so the value is only the shifted old state, 1 << 8 = 256.
     */
    public static final int EVENT_APP_REMOVED = STATE_APP_UNINSTALLED |
            (STATE_APP_INSTALLED << STATE_SHIFT);

    public static final int EVENT_APP_ERROR_STARTED = STATE_APP_STOPPED |
            (STATE_APP_RUNNING << STATE_SHIFT);
    public static final int EVENT_APP_MOVED_TO_FOREGROUND_STARTED = STATE_APP_MOVED_TO_FOREGROUND |
            (STATE_APP_RUNNING << STATE_SHIFT);
    /**
     * These plain events run from 10 to 15, with a zero high byte. Every packed transition above
     * is at least 256, so no plain event equals a packed one.
     */
    public static final int EVENT_APP_ERROR_INSTALLED = 10;
    
    public static final int EVENT_APP_INSTALL_UPDATE_STATUS = EVENT_APP_ERROR_INSTALLED + 1;
    public static final int EVENT_APP_PAUSED = EVENT_APP_INSTALL_UPDATE_STATUS + 1;
    public static final int EVENT_APP_DESTROYED = EVENT_APP_PAUSED + 1;
    public static final int EVENT_APP_MULTIPLE_MIDLETS = EVENT_APP_DESTROYED + 1;
    public static final int EVENT_APP_ERROR_REMOVED = EVENT_APP_MULTIPLE_MIDLETS + 1;

    // Optional flags that can be passed to executeMIDletSuite method.
    public static final int FLAG_RUN_DEBUG = 1 << 0;
    public static final int FLAG_RUN_SUSPENDED = 1 << 1;
    public static final int FLAG_RUN_PROFILE = 1 << 2;
    public static final int FLAG_RUN_PROFILE_SYSTEM = 1 << 3;
    
    public static final int FLAG_USE_NETWORK_MONITOR = 1 << 4;
    public static final int FLAG_USE_MEMORY_MONITOR = 1 << 5;
}
