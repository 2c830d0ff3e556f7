package fi.elvelix.a1.system.logging;

import fi.elvelix.a1.system.utils.Iso8601FormatUtil;
import fi.elvelix.a1.system.utils.SysTime;

import org.apache.commons.logging.Log;

public class DefaultLogManager extends AbstractLogManager implements Log {
	
	/*
	 * Singleton
	 */
	private static DefaultLogManager m_instance;
	
	private DefaultLogManager()
	{
		
	}
	
	/**
	 * Lazy creation without synchronization; concurrent first calls may create two instances.
	 */
	public static DefaultLogManager getInstance()
	{
		if(m_instance==null)
			m_instance = new DefaultLogManager();
		return m_instance;
	}
	
    private final static char[] HOX1= new char[]{' ','['};
    private final static char[] HOX2= new char[]{']',' '};
    private final static char[] HOX3= new char[]{' ','<'};

    /**
     * Check if fatal level logging is on.
     * 
     * @return true if fatal logging is on.
     */
    public boolean isFatalEnabled() {
        // Lower level numbers are more verbose, so a level is enabled when m_level is at or below
        // it.
        return m_level <= ILogLevel.LOG_LEVEL_FATAL;
    }

    /**
     * Check if error level logging is on.
     * 
     * @return true if error logging is on.
     */
    public boolean isErrorEnabled() {
        return m_level <= ILogLevel.LOG_LEVEL_ERROR;
    }

    /**
     * Check if warn level logging is on.
     * 
     * @return true if warn logging is on.
     */
    public boolean isWarnEnabled() {
        return m_level <= ILogLevel.LOG_LEVEL_WARN;
    }

    /**
     * Check if info level logging is on.
     * 
     * @return true if info logging is on.
     */
    public boolean isInfoEnabled() {
        return m_level <= ILogLevel.LOG_LEVEL_INFO;
    }

    /**
     * Check if debug level logging is on.
     * 
     * @return true if debug logging is on.
     */
    public boolean isDebugEnabled() {
        return m_level <= ILogLevel.LOG_LEVEL_DEBUG;
    }

    /**
     * Check if trace level logging is on.
     * 
     * @return true if trace logging is on.
     */
    public boolean isTraceEnabled() {
        return m_level <= ILogLevel.LOG_LEVEL_TRACE;
    }

    /**
     * Logging at trace level.
     *
     * @param aMessage the message  to log.
     */
    public void trace (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_TRACE, aMessage, null);
    }

    /**
     * Logging at trace level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void trace (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_TRACE, aMessage, aThrowable);
    }

    /**
     * Logging at debug level.
     *
     * @param aMessage the message  to log.
     */
    public void debug (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_DEBUG, aMessage, null);
    }

    /**
     * Logging at debug level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void debug (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_DEBUG, aMessage, aThrowable);
    }

    /**
     * Logging at info level.
     *
     * @param aMessage the message  to log.
     */
    public void info (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_INFO, aMessage, null);
    }

    /**
     * Logging at info level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void info (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_INFO, aMessage, aThrowable);
    }

    /**
     * Logging at warn level.
     *
     * @param aMessage the message  to log.
     */
    public void warn (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_WARN, aMessage, null);
    }

    /**
     * Logging at warn level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void warn (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_WARN, aMessage, aThrowable);
    }

    /**
     * Logging at error level.
     *
     * @param aMessage the message  to log.
     */
    public void error (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_ERROR, aMessage, null);
    }

    /**
     * Logging at error level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void error (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_ERROR, aMessage, aThrowable);
    }
   
    /**
     * Logging at fatal error level.
     *
     * @param aMessage the message  to log.
     */
    public void fatal (Object aMessage) {
        write(ILogLevel.LOG_LEVEL_FATAL, aMessage, null);
    }

    /**
     * Logging at fatal error level.
     *
     * @param aMessage the message  to log.
     * @param aThrowable the exception to trace.
     */
    public void fatal (Object aMessage, Throwable aThrowable) {
        write(ILogLevel.LOG_LEVEL_FATAL, aMessage, aThrowable);
    }

	public Log getLogger() {
		return this;
	}
    
    /**
     * Output format is the level letter, " [timestamp] ", the message, and " <throwable>" when one
     * is given, ending in CRLF.
     */
    private void write(int level, Object aMessage, Throwable aThrowable) {
        // Filters by the manager level before any formatting cost; each handler then filters again
        // by its own level.
        if (m_level > level) {
            return;
        }
        
        if (aMessage == null) {
            aMessage = "";
        }

        String msg = String.valueOf(aMessage);
        
        // Sized for the message plus the fixed prefix and timestamp so that appends normally need
        // no reallocation.
        StringBuffer sb = new StringBuffer(27+msg.length());
        // The level indexes levelText directly, so it must be from 0 to 6.
        sb.append(ILogLevel.levelText[level]);
        sb.append(HOX1);

        sb.append(Iso8601FormatUtil.getTimeStamp(SysTime.getCurrentTimeMillis()));
        sb.append(HOX2);
        sb.append(msg);

        if (aThrowable != null) {
            sb.append(HOX3);
            sb.append(aThrowable.toString());
        	sb.append('>');
            // The stack trace goes to standard error, not to the handlers, and only at debug level
            // or below.
            if(isDebugEnabled()) {
            	aThrowable.printStackTrace();
            }
        }

        sb.append("\r\n");
 
        try {
            // Holding LOCK keeps m_handlers and numHandlers consistent while add or remove
            // rebuilds them.
            synchronized (LOCK) {
            	msg = sb.toString();
                for (int h = 0; h < numHandlers; h++) {
                    m_handlers[h].log(level, msg);
                }
            }
        } catch (Exception ex) {

            System.out.println("Log err:" + ex);
        }

    }
    
}
