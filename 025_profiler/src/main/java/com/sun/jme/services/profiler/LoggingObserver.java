package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;

/**
 * Receives VM trace messages, several in one string separated by '\b'.
 */
public interface LoggingObserver {

    /**
     * One call may carry several messages in logRecord, separated by '\b'.
     */
    void processLoggingMessages(String logRecord) throws CommException;
}
