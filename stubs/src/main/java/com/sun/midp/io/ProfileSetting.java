// Stand-in for the device VM's connection-profile parser: a host string may carry ";profile=<n>".
package com.sun.midp.io;

public final class ProfileSetting {

    private static final String KEY = ";profile=";

    private ProfileSetting() {
    }

    /** @return the profile id named in the string, or 0 where it names none */
    public static int getProfileId(String host) {
        int i = host.indexOf(KEY);
        if (i < 0) {
            return 0;
        }
        int end = host.indexOf(';', i + KEY.length());
        return Integer.parseInt(host.substring(i + KEY.length(), end < 0 ? host.length() : end));
    }

    /** @return the string without its profile parameter */
    public static String setProfile(String host) {
        int i = host.indexOf(KEY);
        if (i < 0) {
            return host;
        }
        int end = host.indexOf(';', i + KEY.length());
        return host.substring(0, i) + (end < 0 ? "" : host.substring(end));
    }
}
