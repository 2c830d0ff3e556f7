package fi.elvelix.a1.system.logging;

/**
 * Supported log levels.
 *
 * 
 */
public interface ILogLevel {
    /** Level trace */
    int LOG_LEVEL_TRACE = 1;

    /** Level debug */
    int LOG_LEVEL_DEBUG = 2;

    /** Level info */
    int LOG_LEVEL_INFO = 3;

    /** Level warn */
    int LOG_LEVEL_WARN = 4;

    /** Level error */
    int LOG_LEVEL_ERROR = 5;

    /** Level fatal */
    int LOG_LEVEL_FATAL = 6; 
    
    /** Character before log or message (atleast at Default-LogManager) */
    char[] levelText = new char[] { ' ', 'T', 'D', 'I', 'W' ,'E' ,'F'};
}
