package fi.elvelix.a1.system.logging;

import java.io.IOException;

/**
 * Log handlers handles the actual logging of messages.
 *
 * 
 */
public interface ILogHandler {

    /**
     * Log a message.
     * 
     * @param level Log level.
     * @param msg The log message.
     * @throws IOException
     */
    void log(int level, String msg) throws IOException;

    /**
     * Close the handler and free the resources.
     */
    void close();

    /***
     * Set the log level.
     * 
     * @param l the log level.
     */
    void setLevel(int l);

    /**
     * Get the log level.
     * 
     * @return the log level.
     */
    int getLevel();
}
