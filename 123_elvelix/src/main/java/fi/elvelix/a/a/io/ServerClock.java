package fi.elvelix.a.a.io;

/**
 * Synchronized server clock.
 */
public final class ServerClock
{
    /**
     * Difference between the server and the local clock.
     */
    private static volatile long serverOffset = 0;
    
    /**
     * Priority from the last update
     */
    private static int lastSource = -1;
            
    /**
     * Time returned until the clock catches up after the offset was
     * moved back.
     */
    private static long adjustedTime = 0;
    
    /**
     * Largest backward offset change, in milliseconds, that holds the clock.
     */
    private static long maxDrift = 10000;
    
    /**
     * Returns current difference between the server and the local clock.
     * @return the clock difference
     */
    public static long getOffset()
    {
        return serverOffset;
    }
    
    /**
     * Returns the current time.
     * @return current clock time
     */
    public static long currentTime()
    {
        // This adds the offset to the local clock.
        long diff = System.currentTimeMillis() + serverOffset;
        if (adjustedTime > 0)
        {
            // After a small backward offset change, the earlier time is held so the clock never
            // runs backward.
            if (adjustedTime > diff)
                return adjustedTime;
            
            adjustedTime = 0;
        }
        
        return diff;
    }

    /**
     * Update the reference clock difference.
     * @param newOffset new difference in milliseconds
     * @param priority update priority
     * @return true if the new offset differs significantly
     */
    public static boolean updateOffset(long newOffset, int priority)
    {
        // Lower-priority sources are ignored once a higher one has been used, and an offset of
        // zero is always rejected.
        if (priority < lastSource || 0 == newOffset)
            return false;
        
        lastSource = priority;
        
        // An offset that would put the clock before the epoch is dropped, but it still raises
        // lastSource.
        if (System.currentTimeMillis() + newOffset < 0)
            return false;
        
        boolean significant = false;
        
        if (Math.abs(serverOffset - newOffset) > 1000)
             significant = true;

        // Only a backward step smaller than maxDrift is held; for example, going 5000 back freezes
        // the time for about 5 s, while going 20000 back jumps at once.
        if (serverOffset > newOffset && serverOffset - newOffset < maxDrift)
        {
            adjustedTime = currentTime();
        }
        
        serverOffset = newOffset;
        
        return significant;
    }
}
