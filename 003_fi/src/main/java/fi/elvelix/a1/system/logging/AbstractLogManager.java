package fi.elvelix.a1.system.logging;

import fi.elvelix.a1.system.Sysw;
import fi.calnovan.collect.IntObjectMap;

import org.apache.commons.logging.Log;

public abstract class AbstractLogManager implements ILogManager {
 
    /**
     * Combined with the IMEI in isValidTraceCommand; the value itself is not to be interpreted.
     */
    static final long KEY = 934572394857957L;
    public static final int MIN_ALLOWED_LOG_LEVEL = ILogLevel.LOG_LEVEL_DEBUG;
    
    protected int numHandlers;
    protected ILogHandler[] m_handlers;
    
    private IntObjectMap handlerList = new IntObjectMap(1,1);
    // Lock object to ensure synchronicity
    protected Object LOCK = new Object();
    protected int m_level = ILogLevel.LOG_LEVEL_DEBUG;
    
    /**
     * Rebuilds m_handlers on every change so that writers iterating it under LOCK always see an
     * array whose length equals numHandlers.
     */
    public void addHandler(ILogHandler h, Object name) {
        synchronized (LOCK) {
            // Adding under an existing name replaces that handler, so the count stays the same.
            handlerList.put(name, h);
            numHandlers = handlerList.size();
            m_handlers = new ILogHandler[numHandlers];
            System.arraycopy(handlerList.getArray(), 0, m_handlers, 0,
                    numHandlers);
        }
    }

    /**
     * Returns 1 on success and 0 if the name is unknown (the null cast fails) or close throws; on
     * failure the handler stays registered.
     */
    public int removeHandler(Object name) {
        synchronized (LOCK) {
            try {
                ((ILogHandler) handlerList.getHashed(name.hashCode())).close();
                handlerList.removeKey(name);
                numHandlers = handlerList.size();
                m_handlers = new ILogHandler[numHandlers];
                System.arraycopy(handlerList.getArray(), 0, m_handlers, 0,
                        numHandlers);
                return 1;

            } catch (Exception ex) {
                return 0;
            }
        }

    }

    public ILogHandler getHandler(Object name) {

        return (ILogHandler) handlerList.getHashed(name.hashCode());

    }

    /**
     * Get the log level.
     * 
     * @return the log level.
     */
    public int getLevel() { return m_level; }

    /**
     * Set the log level.
     * 
     * @param cmd the log level, or a trace command.
     */
    public void setLevel(long cmd) 
    {
    	
    	// A command of 1 maps to MIN_ALLOWED_LOG_LEVEL (debug), so a plain 1 can never enable
    	// trace.
    	if(cmd==1)
    	{
    		m_level = MIN_ALLOWED_LOG_LEVEL;
    	}
    	else
    	{
    		// Any other value that is not a valid trace command is stored as the level, truncated
    		// to int and never below MIN_ALLOWED_LOG_LEVEL.
    		if(isValidTraceCommand(cmd))
    			m_level = ILogLevel.LOG_LEVEL_TRACE;
    		else
    			m_level = Math.max((int)cmd, MIN_ALLOWED_LOG_LEVEL);
    	}
    }

    /**
     * Close the log and all it's associated resources.
     * The logger can not be used after being closed.
     */
    public void close() {
        synchronized (LOCK) {
            try {
                // One throwing handler aborts the loop, so later handlers are not closed, but all
                // are still removed below.
                for (int i = 0; i < handlerList.size(); i++) {
                    ((ILogHandler) handlerList.valueAt(i)).close();
                }
            } catch (Exception ex) {

            }
            handlerList.clear();
            numHandlers = 0;
        }

    }
    
    public abstract Log getLogger();
    
    /**
     * The lowest byte of the command is a checksum of the upper bytes,
     * the rest must match a value derived from the device IMEI.
     */
    public static boolean isValidTraceCommand(long cmd)
    {
    	byte fix = 0;
    	for(int i = 0 ; i<8 ; i++)
    		fix = (byte)(fix+((cmd & 0xFFFFFFFFFFFFFF00L) >> i*8 & 0xFF));
    	if((byte)(cmd & 0xFF) != fix)
    		return false;
    	long q = KEY ^ Sysw.IMEI.longValue();
		// Only bits 8 to 31 are compared, after shifting q by the IMEI's low three bits (0 to 7).
		return (int) (cmd&0xFFFFFF00) == (((int)q>>(int)(Sysw.IMEI.longValue() & 0x07))&0xFFFFFF00);	
		
    }
}
