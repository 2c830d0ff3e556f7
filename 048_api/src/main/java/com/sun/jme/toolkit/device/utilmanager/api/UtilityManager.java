package com.sun.jme.toolkit.device.utilmanager.api;

/**
 * UtilityManager is used to discover, locate, execute and manage "utility applications".
 *
 * A utility application is a constrained mini-application intended to address limited
 * responsibilities that are beyond the scope of the base platform library.
 *
 * UtilityManager performs the following roles:
 * <ul>
 * <li>Discovery of available utilities
 * <li>Location of utilities (to determine a static mapping between
 * utility names and recognized categories)
 * <li>Execution of utilities in a "Real Java" context
 * <li>Notification of utility completion
 * </ul>
 *
 * Access to UtilityManager should be only via the ToolkitRegistry device registration
 * framework.
 */
public interface UtilityManager
{
    /**
     * getUtilities - Return the complete list (names) of known utilities.
     *      Array is sorted (in ascending ASCII order).
     */
    public String[] getUtilities()
        throws UtilityException;

    /**
     * utilityExists - tests to see if [name] refers to a
     * registered utility.
     */
    public boolean utilityExists(String name)
        throws UtilityException;

    /**
     * utilityHelp - gets the help description associated with
     * utility [name].
     * @return help description - this will be a descriptor
     * of the utility's function, arguments accepted, and return value.
     * null will be returned if there is no help text for the
     * named utility.
     */
    public String utilityHelp(String name)
        throws UtilityException;


    /**
     * getInstances - Return the current list of
     * instantiated utilities (including utilities in states
     * other than RUNNING).
     */
    public int[] getInstances()
        throws UtilityException;


    /**
     * startUtility - Given a utility (by name), locates it and
     * executes it.  The utility will run in the context of the "Real Java" VM.
     * A unique integer (ID) will identify the running instance.  startUtility
     * will execute asynchronously and return immediately with a running utility's
     * ID.
     *
     * @param name identifies the utility to be run
     * @param args the String array of argument strings to be passed
     * @return ID that references the running utility instance
     */
    public int startUtility(String name, String[] args)
        throws UtilityException;


    /**
     * release - Removes the named utility instance from
     * the UtilityManager registry and frees any resources
     * stored in the "Real Java" VM for that instance.
     * Completes immediately if the named instance does not exist.
     *
     * @param id integer ID associated with the utility to release
     */
    public void release(int id)
        throws UtilityException;


    /**
     * getUtilityName - determine utility (name) associated
     * with the running utility instance.
     */
    public String getUtilityName(int id)
        throws UtilityException; 


    /**
     * getState - return the current state of the named
     * utility.  States include:
     *  <ul>
     *  <li>RUNNING - the utility instance has not yet exited and is
     *      still considered to be executing.
     *  <li>COMPLETE - the utility instance has exited normally
     *  <li>CANCELLED - the utility instance was cancelled by an outside entity
     *  <li>ERROR - the utility instance was stopped due to an exception
     *  </ul>
     */ 
    public int getState(int id)
        throws UtilityException;


    /**
     * cancel - ask the utility's thread to exit.  The state
     * of the utility will move to the CANCELLED value.  The
     * effectiveness of this function depends on the ability for
     * the thread notification to push the utility onto a "stop now"
     * execution path.
     *
     * @param id integer ID associated with the utility to stop
     */
    public void cancel(int id)
        throws UtilityException;


    /**
     * getArguments - access the argument array for the utility
     * instance specified by [id].
     */
    public String []getArguments(int id)
        throws UtilityException;


    /**
     * getReturnValue - returns the return value provided
     * by the Utility upon its completion.  If the utility
     * has not reached the COMPLETE state then getReturnValue
     * will return a descriptive string only if an error occurred
     * in trying to process the request.  If null is returned
     * then the return Value has not yet been set.
     */
    public String getReturnValue(int id)
        throws UtilityException;
    
} // end of interface UtilityManager
