// Stand-in for the device runtime's logging library: one line per record.
package com.oracle.util.logging;

public class SimpleFormatter {
    public String format(Level level, String message) {
        return level + ": " + message + "\n";
    }
}
