package com.sun.jme.toolkit.device.appmanager.api;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;

/**
 * AppManager interface that provides all high level Application Manager
 * management calls.
 */
public interface AppManager {
    /**
     * This method installs a new MIDlet suite.
     *
     * @param jadUrl Location where the JAD file for the
     * application exists.
     * @param debugMode Runs the installed suite in debug mode if true 
     * @exception InstallException if a problem occurs during
     * the install of the MIDlet suite.
     * @exception AppManagerException if other errors occur. If
     * a MIDlet with the same name is currently running in a
     * different VM, this exception will be thrown.
     */
    int installMIDletSuite(String jadUrl, boolean debugMode)
        throws InstallException, AppManagerException; 
    
    /**
     * This method installs a new MIDlet suite.
     *
     * @param jadUrl Location where the JAD file for the
     * application exists.
     * @param debugMode Runs the installed suite in debug mode if true
     * @param storageId The unique string ID of the storage device
     * to install this on.
     * @exception InstallException if a problem occurs during
     * the install of the MIDlet suite.
     * @exception AppManagerException if other errors occur. If
     * a MIDlet with the same name is currently running in a
     * different VM, this exception will be thrown.
     */
    void installMIDletSuite(String jadUrl, boolean debugMode, String storageId)
        throws InstallException, AppManagerException;
    
     /**
      * This method runs a MIDlet suite.
      *
      * @param vendor vendor of the MIDlet suite
      * @param suite name of the MIDlet suite
      * @param classname classname of the MIDlet to run in the MIDlet suite
      * @param flags one or more of the following values
      * (or-ed if more than one) that are passed to the
      * AMS Java trusted methods to provide information on
      * application type and whether they are to be run
      * suspended.
      *          FLAG_RUN_SUSPENDED -- the MIDlet is run suspended
      *          FLAG_RUN_PROFILE -- the MIDlet is run with default profiler
      *
      * @exception AppManagerException if an error occurred. 
      */
    void runMIDletSuite(String vendor, String suite, String classname, int flags)
        throws AppManagerException;
    
    /**
     * This method runs a MIDlet suite.
     *
     * @param name midletsuite name
     * @param classname classname of the MIDlet to run in the MIDlet suite
     * @param flags one or more of the following values
     * (or-ed if more than one) that are passed to the
     * AMS Java trusted methods to provide information on
     * whether a MIDlet is a system based one or not.
     *          FLAG_RUN_SUSPENDED -- the MIDlet is run suspended
     *          FLAG_RUN_PROFILE -- the MIDlet is run with default profiler
     *
     * @exception AppManagerException if an error occurred. 
     */
    void runMIDletSuite(String name, String classname, int flags)
        throws AppManagerException;
   
    /** 
     * This is a Trusted method that's called to get an array
     * of all of the installed MIDlet suites. The array is
     * organized as follows:
     * int (size of array)
     * for each suite discovered {
     *    int (length of the suite name)
     *    char[] (suite name)
     *    int (length of suite vendor)
     *    char[] (suite vendor)
     *    int (length of suite classname)
     *    char[] (suite classname)
     *    int (length of buffer storage device name)
     *         for each storage device containing the suite {
     *              char[] (storage device name)
     *         }
     * }
     *
     * @return array as a byte array, containing the four
     * strings described above.
     * @exception AppManagerException if an error occurred.
     */
    byte[] getMIDletSuitesDescrs()
        throws AppManagerException;

    /**
     * De-activate a MIDlet suite. The MIDlet class name is used
     * to de-activate. 
     *
     * @param vendor explicitly needed for security purposes  
     * @param name name of the MIDlet to de-activate
     * @param classname explicitly needed for security purposes 
     *
     * @exception AppManagerException if an error occurred
     * during stopping the MIDlet suite.
     */
    void stopMIDletSuite(String vendor, String name,
			 String classname)
        throws AppManagerException;
    
    /**
     * Pause the running MIDlet suite. The MIDlet name is used
     * to pause. 
     *
     * @param vendor explicitly needed for security purposes 
     * @param name name of the MIDlet to pause
     * @param classname explicitly needed for security purposes 
     *
     * @exception AppManagerException if an error occurred
     * during pausing the MIDlet suite.
     */
    void pauseMIDletSuite(String vendor, String name,
			 String classname)
        throws AppManagerException;
        
    /**
     * Resume the paused MIDlet suite. The MIDlet name is used
     * to resume. 
     *
     * @param vendor explicitly needed for security purposes  
     * @param name name of the MIDlet to resume
     * @param classname explicitly needed for security purposes 
     *
     * @exception AppManagerException if an error occurred
     * during resuming the MIDlet suite.
     */
    void resumeMIDletSuite(String vendor, String name,
			 String classname)
        throws AppManagerException;
        
    /**
     * stopMIDletSuite. The MIDlet ID is used to shutdown
     * the MIDlet.
     *
     * @param suiteId Integer value of the suiteId to stop  
     * @param classname explicitly needed for security purposes 
     *
     * @exception AppManagerException if another error occurred.
     */    
    void stopMIDletSuite(int suiteId, String classname)
        throws AppManagerException;
        
    /**
     * This method removes an installed MIDlet suite.
     * 
     * @param vendor the vendor of the MIDlet suite 
     * @param name the name of the MIDlet suite
     * @exception AppManagerException if an error occurred. 
     */
    void removeMIDletSuite(String vendor, String name)
        throws AppManagerException;
    
    /**
     * This method removes an installed MIDlet suite by its ID.
     *
     * @param suiteId Integer value of the suiteId to remove
     * @exception AppManagerException if an error occurred.
     */
     void removeMIDletSuite(int suiteId)
        throws AppManagerException;
       
    /**
     * This method executes a new MIDlet suite download from a given url.
     *
     * @param jadUrl Location where the JAD file for the
     * application exists.
     * @param debugMode Runs the installed suite in debug mode if true
     * @param storageId The unique string ID of the storage device where the
     * application for the suite will be installed.  Set to null to use default.
     * @param autoExecute Set to true to start app execution.
     * @param bandwidth The application's requested memory.
     * @exception InstallException if a problem occurs during the install of the MIDlet suite.
     * @exception AppManagerException if other errors occur. If a MIDlet with the same name
     * is currently running in a different VM, this exception will be thrown.
     */
    int executeMIDletSuite(String jadUrl, boolean debugMode, String storageId, boolean autoExecute, int bandwidth)
        throws InstallException, AppManagerException;
   
    /**
     * This method returns a list suite registered with the App Manager.
     *
     * @return Possible empty array of installed application system ids 
     * @exception AppManagerException if there was an error getting the list.
     */
    String[] getInstalledAppList()
        throws  AppManagerException;    
    
    /**
     * This method returns a list of storage names that may be used to install an application.
     *
     * @return Possible empty array of storage names 
     * @exception AppManagerException if there was an error getting the list.
     */
    String[] getStorageNames()
        throws  AppManagerException;    
    
    /**
     * This method returns a list of storage IDs that may be used to install an application.
     *
     * @return Possible empty array of storage ids 
     * @exception AppManagerException if there was an error getting the list.
     */
    int[] getStorageIds()
        throws  AppManagerException;    
   
    /**
     * This method downloads an autotester application and immediately run a MIDlet from the suite .
     *
     * @param jadUrl Location where the JAD file for the
     * application exists.
     * @param storageId The unique string ID of the storage device
     * to install this on.
     * @exception InstallException if a problem occurs during
     * the install of the MIDlet suite.
     * @exception AppManagerException if other errors occur. If
     * a MIDlet with the same name is currently running in a
     * different VM, this exception will be thrown.
     */
    void launchAutotester(String jadUrl, String storageId)
        throws InstallException, AppManagerException; 
 
    
     /**
     * This method gets the state info, containing suiteId, state and error info.
     *
     * @param suiteId the AMS assigned id of the app to query
     * @exception AppManagerException if there was an error getting the state info .
     */
    int getAppState(int suiteId) 
        throws AppManagerException;
    
    /**
     * Adds application event listener. This listener will receive general
     * application events. e.g. inited, started, stopped, error, etc.
     * 
     * @param listener AppEventListener instance that will receive
     * general device app events.
     */
    void addAppEventListener(AppEventListener listener);
    
    /**
     * Removes the specified application event listener.
     * 
     * @param listener AppEventListener instance that will be removed
     * from the list of app event listeners.
     */
    void removeAppEventListener(AppEventListener listener);
   
}
