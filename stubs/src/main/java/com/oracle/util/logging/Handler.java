// Stand-in for the device runtime's logging library: a log record sink with its own level.
package com.oracle.util.logging;

public abstract class Handler {
    private Level level = Level.INFO;

    public void setLevel(Level level) {
        this.level = level;
    }

    boolean isLoggable(Level l) {
        return l.intValue() >= level.intValue();
    }

    public abstract void publish(Level level, String message);

    public abstract void close();
}
