// Stand-in for the device runtime's task manager: state changes and ends of tasks.
package com.sun.midp.ams;

public interface MidpTaskManagerListener {
    void notifyUpdate(MidletInfo info);

    /** midletStatus is 0 for a normal end and 1 when the MIDlet failed. */
    void notifyFinish(MidletInfo info, int midletStatus);
}
