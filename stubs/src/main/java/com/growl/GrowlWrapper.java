// Stand-in for the Mac OS Growl notification system, which this machine does not run: it always reports not ready.
package com.growl;

public class GrowlWrapper {

    public GrowlWrapper(String appName, String iconName, String[] allNotifications, String[] defaultNotifications) {
    }

    /** 0 would mean ready; there is no Growl here. */
    public int getState() {
        return 1;
    }

    public void notify(String notification, String title, String message) {
    }
}
