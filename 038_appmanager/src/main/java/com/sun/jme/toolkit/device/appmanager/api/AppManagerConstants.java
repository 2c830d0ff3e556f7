package com.sun.jme.toolkit.device.appmanager.api;

/**
 * Holds only constants, so the private constructor below blocks instances and the final modifier
 * blocks subclasses.
 */
public final class AppManagerConstants {

    private AppManagerConstants() {}
    
    /** State to indicate application is not installed/uninstalled. */
    public static final int STATE_APP_UNINSTALLED           = 0;
    /** State to indicate application is installed. Installed apps can be run. */
    public static final int STATE_APP_INSTALLED             = 1;
    /** State to indicate application is in process of running. */
    public static final int STATE_APP_RUNNING               = 2;
    /** State to indicate application has been stopped. */
    public static final int STATE_APP_STOPPED               = 3;
    /** State to indicate application has been moved to the foreground. */
    public static final int STATE_APP_MOVED_TO_FOREGROUND   = 4;
    /** State to indicate a MIDlet of the application is installed. */
    public static final int STATE_APP_MIDLET_INSTALLED      = 5;
    
    /** Bit mask used to extract an app state value. */
    public static final int STATE_MASK                      = 0xff;
    /** Bit shift used to pack state and accompanying values. */
    public static final int STATE_SHIFT                     = 8;
    
    /** Event for new installation. */
    public static final int EVENT_APP_INSTALLED             = 1;
    /** Event for new start of application. */
    public static final int EVENT_APP_STARTED               = 258;
    /** Event for new stop of application. */
    public static final int EVENT_APP_STOPPED               = 513;
    /** Event for stopping of a single MIDlet. */
    public static final int EVENT_APP_MIDLET_STOPPED        = 517;
    /** Event to indicate that application has been removed. */
    public static final int EVENT_APP_REMOVED               = 256;
    /** Event for an error when trying to start an application. */
    public static final int EVENT_APP_ERROR_STARTED         = 515;
    /** Event for an application started by moving it to the foreground. */
    public static final int EVENT_APP_MOVED_TO_FOREGROUND_STARTED    = 516;

    /** Event for an error when trying to install an application. */
    public static final int EVENT_APP_ERROR_INSTALLED       = 10;
    
    /** Event to indicate to user that app has been updated. */
    public static final int EVENT_APP_INSTALL_UPDATE_STATUS = EVENT_APP_INSTALLED+10;
    
    /** Event to indicate application has been paused. */
    public static final int EVENT_APP_PAUSED                = EVENT_APP_INSTALLED+11;
    
    /** Event to indicate application has been destroyed. */
    public static final int EVENT_APP_DESTROYED             = EVENT_APP_INSTALLED+12;
    
    /** Event to indicate application requested start of multiple midlets. */
    public static final int EVENT_APP_MULTIPLE_MIDLETS      = EVENT_APP_INSTALLED+13;
    
    /** Event to indicate error during application removal. */
    public static final int EVENT_APP_ERROR_REMOVED         = 15;

    /** Flag for starting an app with the debugger on. */
    public static final int FLAG_RUN_DEBUG      = 0x01;
    /** Flag for starting app starting in a suspended state. */
    public static final int FLAG_RUN_SUSPENDED  = 0x02;
    /** Flag for running a MIDSuite or the main MIDlet with the runtime profiling on. */
    public static final int FLAG_RUN_PROFILE        = (1<<2);
    /** Flag for running a system-level MIDSuite or the main MIDlet with the runtime profiling on. */
    public static final int FLAG_RUN_PROFILE_SYSTEM = (1<<3);
    /** Flag for starting an app with network monitoring on. */
    public static final int FLAG_USE_NETWORK_MONITOR = (1<<4);
    /** Flag for starting an app with memory monitoring on. */
    public static final int FLAG_USE_MEMORY_MONITOR  = (1<<5);
}
