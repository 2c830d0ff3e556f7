/*
 * Parses the -Xnetmon option into RunOptions: handles claims any argument with that prefix, and
 * processArgument enables the monitor and then reads optional comma-separated suspend=y or
 * suspend=n settings.
 */
package com.sun.jme.toolkit.ueiproxy;

public class NetworkMonitorHandler implements ArgumentHandler {
    private static final String COMMAND = "-Xnetmon";

    public void processArgument(String arg, RunOptions ro) throws UeiProxyException {
        ro.setNetworkMonitor(true);

        if (arg.equals(COMMAND)) {
            return;
        }

        int index = arg.indexOf(":");
        // The colon must come right after the command, at index 8, so "-Xnetmonx:suspend=y" fails
        // here.
        if (index != COMMAND.length()) {
            throw new UeiProxyException("Malformed " + COMMAND + " argument");
        }

        String[] options = arg.substring(index + 1).split(",");
        // If suspend is repeated, the last value wins; "-Xnetmon:" splits into one empty option
        // and is rejected.
        for (String option : options) {
            if (!option.startsWith("suspend=")) {
                throw new UeiProxyException("Malformed " + COMMAND
                        + " argument (unknown argument " + option + ")");
            }
            String val = option.substring("suspend=".length());
            if ("n".equals(val)) {
                ro.setSuspendNetworkMonitor(false);
            } else if ("y".equals(val)) {
                ro.setSuspendNetworkMonitor(true);
            } else {
                throw new UeiProxyException("Malformed " + COMMAND
                        + " argument (suspend=<y/n>)");
            }
        }
    }

    /**
     * This is a prefix match, so malformed variants reach processArgument and get its error
     * message.
     */
    public boolean handles(String arg) {
        return arg.startsWith(COMMAND);
    }

    public String getArgumentDescription() {
        return "  " + COMMAND + "[:suspend=y|n]\n"
                + "                    Enable netwok monitor. The \"suspend\" option means whether\n"
                + "                    to suspend the application run until network monitor\n"
                + "                    connects.";
    }
}
