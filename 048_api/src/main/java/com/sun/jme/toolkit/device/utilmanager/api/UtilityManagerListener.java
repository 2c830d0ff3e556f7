package com.sun.jme.toolkit.device.utilmanager.api;

/**
 * The UtilityManagerListener uses a JBlend-style
 * thread notification schematic to notify Java ME code that
 * a utility is complete.
 *
 * UtilityManagerListener provides a necessary link between
 * Java ME and "Real Java".  Java ME is a constrained profile
 * of Java that does not provide support for the class ThreadGroup
 * which would otherwise be the preferred mechanism for this type
 * of thread notification.
 *
 * More implementation details:
 * Thread notification is required to get between the Java ME and "Real" Java
 * sides of the JVM.  In order to communicate the changes in the state of
 * a utility (e.g. from running to complete) a JBlend-style thread notification
 * "upcall" is needed to send information to the glue layer java
 * instance.  The glue layer then decides what to do about the change in state
 * of a utility.
 */
public interface UtilityManagerListener
{
    /**
     * notifyStateChanged - the UtilityManager will send state-change
     * events to the registered UtilityManagerListener.
     * @param utilityID value provided by the UtilityManager (registry) that
     * corresponds to the named utility.
     * @param utilityState the new state of the utility associated with the
     * given utilityID value.
     */
    void notifyStateChanged(int utilityID, int utilityState);

} // end of interface UtilityManagerListener
