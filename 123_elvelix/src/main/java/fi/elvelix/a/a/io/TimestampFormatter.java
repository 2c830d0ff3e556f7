package fi.elvelix.a.a.io;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for efficiently converting UTC timestamps to ISO strings.
 */
public final class TimestampFormatter
{
    /** The time zone for UTC */
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    
    /** Temporary buffer */
    private static StringBuffer buffer = new StringBuffer("1970-01-01T00:00:00Z");
    
    /** Temporary date object */
    private static final Date scratchDate = new Date();
    
    /** Calendar used to break down the time */
    private static Calendar calendar = Calendar.getInstance();
    
    static private long windowEnd = 0;
    static private long lastTime = 0;
    static private int lastSecond = 0;
    /** Start of the second whose text the buffer holds */
    static private long lastSecondStart = 0;
    
    /**
     * Formats a UTC timestamp to ISO representation.
     * 
     * @param utc UTC timestamp
     * @return String with formatted timestamp
     */
    public static String formatUtc(long utc)
    {
        // All the static state below is shared between callers, so the whole conversion runs under
        // this one lock.
        synchronized(buffer)
        {
            scratchDate.setTime(utc);

            long timeDiff = utc - lastSecondStart;
            int second;

            // A call within the second whose text the buffer holds returns that text unchanged.
            if (timeDiff >= 0 && timeDiff < 1000)
                return buffer.toString();

            // The zone is set on every call because the calendar is created with the default zone.
            calendar.setTimeZone(utcZone);
            calendar.setTime(scratchDate);
            second = calendar.get(Calendar.SECOND);
            // The prefix up to and including "mm:" is kept only while the second has not wrapped
            // and utc stays inside the window opened by the last full rebuild.
            if (second >= lastSecond && utc <= windowEnd && utc >= lastTime)
            {
                // Year, month, day, hour and minute are the same.
                buffer.delete(17, buffer.length());
            }
            else
            {
                // Full rebuild: the fixed layout is "yyyy-MM-ddTHH:mm:", which is 17 characters
                // for a four-digit year, matching the delete offset above.
                buffer.delete(0, buffer.length());
                int value = 0;
                buffer.append(calendar.get(Calendar.YEAR));
                buffer.append('-');
                // Calendar months are zero-based, so January gives 0 and prints as "01".
                value = calendar.get(Calendar.MONTH) + 1;
                if (value < 10)
                    buffer.append('0');
                buffer.append(value);
                buffer.append('-');
                value = calendar.get(Calendar.DAY_OF_MONTH);
                if (value < 10)
                    buffer.append('0');
                buffer.append(value);
                buffer.append('T');
                value = calendar.get(Calendar.HOUR_OF_DAY);
                if (value < 10)
                    buffer.append('0');
                buffer.append(value);
                buffer.append(':');
                lastTime = utc;
                // With utc at second 0 of a minute, the window ends at second 59 of the same
                // minute; the second check catches a later minute before that.
                windowEnd = utc + 59000;
                value = calendar.get(Calendar.MINUTE);
                if (value < 10)
                    buffer.append('0');
                buffer.append(value);
                buffer.append(':');
            }
            if (second < 10)
                buffer.append('0');
            buffer.append(second);
            lastSecond = second;
            lastSecondStart = utc - utc % 1000;

            buffer.append('Z');

            return buffer.toString();
        }
    }
}
