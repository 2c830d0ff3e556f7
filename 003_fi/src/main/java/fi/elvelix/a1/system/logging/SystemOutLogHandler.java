package fi.elvelix.a1.system.logging;

/**
 * Handler to write log data to System.out.
 *
 * 
 */
public class SystemOutLogHandler implements ILogHandler {

    /** Log level */
    private int m_level = ILogLevel.LOG_LEVEL_TRACE;
    
	private final int ASC1_BUFFER_SIZE = 1024;
	
    /**
     * Constructor for the handler.
     */
    public SystemOutLogHandler() {
    }

    /**
     * Log message.
     * 
     * @param level the log level.
     * @param msg the message.
     */
    public void log(int level, String msg) {
        if (level >= m_level) {
        	try { 
		        int start = 0 , stop;
		        int length = msg.length();
		        // Messages of 1024 characters or more are printed in 1024-character chunks with
		        // print, not println, so no newline is added between or after them.
		        if(length >= ASC1_BUFFER_SIZE){
		        	while(start < length){
		        		stop = start+ASC1_BUFFER_SIZE;
		        		if(stop > length)
		        			stop = length;
			        	System.out.print(msg.substring(start, stop));
		        		start = stop;
		        	}
		        }else
		        	System.out.println(msg);
				
			} catch (Exception e) {
			}
        }
    }

    /**
     * Close the handler. Doesn't do anything.
     */
    public void close() {
    }

    /**
     * Set the log level.
     * 
     * @param l the log level.
     */
    public void setLevel(int l) {
        m_level = l;
    }

    /**
     * Get the log level.
     * 
     * @return the log level.
     */
    public int getLevel() {
        return m_level;
    }
}
