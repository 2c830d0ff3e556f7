// Stand-in for the device runtime's task manager interface.
package com.sun.midp.ams;

import com.sun.midp.main.RuntimeInfo;

import java.io.IOException;

public interface MidpTaskManagerInterface {
    MidletInfo[] getMidletList() throws IOException;

    MidletInfo getForegroundMidlet() throws IOException;

    MidletInfo getCurrentMidlet();

    MidletInfo startMidlet(int suiteId, String className) throws IOException;

    MidletInfo startMidlet(int suiteId, String className, int priority) throws IOException;

    boolean stopMidlet(int suiteId, String className) throws IOException;

    boolean pauseMidlet(int suiteId, String className) throws IOException;

    boolean resumeMidlet(int suiteId, String className) throws IOException;

    boolean setForegroundMidlet(int suiteId, String className) throws IOException;

    boolean setPriority(int suiteId, String className, int priority) throws IOException;

    RuntimeInfo getMidletInfo(int suiteId, String className) throws IOException;

    void addListener(MidpTaskManagerListener listener);

    void removeListener(MidpTaskManagerListener listener);
}
