/*
 * Handles the -Xmemmon option by enabling memory monitoring in the run options.
 */
package com.sun.jme.toolkit.ueiproxy;

public class MemoryMonitorHandler implements ArgumentHandler {

    private static final String COMMAND = "-Xmemmon";
    public void processArgument(String argument, RunOptions options) 
        throws UeiProxyException
    {
        options.setMemoryMonitor(true);
        // The flag is already set, so a malformed "-Xmemmonx" still leaves monitoring on when this
        // throws.
        if (!argument.equals(MemoryMonitorHandler.COMMAND)) {
            throw new UeiProxyException("Malformed " + COMMAND + " argument");
        }
    }

    public boolean handles(String argument) {
        // A prefix match claims variants like "-Xmemmonx" so that processArgument can reject them.
        return argument.startsWith(COMMAND);
    }

    public String getArgumentDescription() {
        return "  -Xmemmon\n                    Enable memory monitor.";
    }
}
