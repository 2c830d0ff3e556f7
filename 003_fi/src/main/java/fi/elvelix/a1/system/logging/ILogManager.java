package fi.elvelix.a1.system.logging;

import org.apache.commons.logging.Log;

/**
 * Interface for logging. Compatible with Jakarta Commons logging.
 * 
 * 
 */
public interface ILogManager {

    Log getLogger();

    /**
     * Names are keys; adding under an existing name replaces that handler.
     */
    void addHandler(ILogHandler h, Object Name);

    int removeHandler(Object Name);
    
    ILogHandler getHandler(Object Name);
    
    int getLevel();

    /**
     * Takes a long so that trace commands wider than int can be passed.
     */
    void setLevel(long l);

    void close();
    
}
