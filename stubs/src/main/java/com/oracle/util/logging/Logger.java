// Stand-in for the device runtime's logging library: passes records at or above its level to its handlers.
package com.oracle.util.logging;

import java.util.Vector;

public class Logger {
    private final Vector handlers = new Vector();
    private Level level = Level.INFO;

    public static Logger getAnonymousLogger() {
        return new Logger();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void addHandler(Handler handler) {
        handlers.addElement(handler);
    }

    public void log(Level l, String message) {
        if (l.intValue() < level.intValue()) {
            return;
        }
        for (int i = 0; i < handlers.size(); i++) {
            Handler h = (Handler) handlers.elementAt(i);
            if (h.isLoggable(l)) {
                h.publish(l, message);
            }
        }
    }
}
