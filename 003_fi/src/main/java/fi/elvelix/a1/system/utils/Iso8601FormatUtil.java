/*
 * Formats epoch milliseconds or a Date as a UTC string of the form "1970-01-01T00:00:00Z", and
 * parses that exact form back into a Date. The two formatters share one static StringBuffer,
 * Calendar and timing fields, all used under a lock on the buffer. A call can therefore return the
 * previous string as is, rewrite only the seconds after "mm:", or rebuild the whole text.
 * parseISO8601 uses its own Calendar and touches none of this shared state.
 */
package fi.elvelix.a1.system.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An optimized ISO 8601 date format class that doesn't create too
 * much garbage
 *
 */
public class Iso8601FormatUtil {

    /**
     * Set on the shared Calendar before every read, so the fields come out in UTC whatever the
     * default zone is.
     */
    private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");
    // Shared buffer; when only the seconds change, everything after "mm:" is deleted and rewritten
    private static StringBuffer sb = new StringBuffer("1970-01-01T00:00:00Z");
    /**
     * Read only inside the synchronized blocks, because the formatters call setTime and get on it
     * in sequence.
     */
    private static Calendar cal = Calendar.getInstance();
    /**
     * Set to 59 s after the last full rebuild; any later time forces a full rebuild.
     */
    private static long m_time;
    /**
     * Time of the last full rebuild, used as the base of the short-cut window and the lower bound
     * for partial updates.
     */
    private static long m_time_old;
    /**
     * Seconds of the last output; a smaller value on the next call means the minute has rolled
     * over.
     */
    private static int oldSec;
    private static final char ZERO = '0';
    private static final char LINE = '-';
    private static final char DOUBLEC = ':';
    private static final Date m_date = new Date();

    /**
     * Builds the timestamp by reusing the previous result where possible,
     * so that the Calendar fields are not read more than needed.
     *
     * @param scheduleTime the time for the timestamp in UTC.
     *
     * @return The timestamp in a human readable form, i.e. "1970-01-01T00:00:00Z".
     */
    public static String getTimeStamp(long scheduleTime) {
        // Lock on the buffer that guards every mutable static field shared by both formatters.
        synchronized (sb) {
            m_date.setTime(scheduleTime);

            long dif = scheduleTime - m_time_old;
            // A time 1 to 849 ms after the last full rebuild gets the cached string back
            // unchanged; for example, a rebuild at t=10000 followed by a call at t=10500. A zero
            // or negative difference never takes this path.
            if (dif > 0 && dif < 850) {
                return sb.toString();
            }

            cal.setTimeZone(TIMEZONE_UTC);

            cal.setTime(m_date);
            int sec = cal.get(Calendar.SECOND);

            // Rebuilds everything when the seconds went backwards, when the time is past m_time,
            // or when it is earlier than the last rebuild.
            if (sec < oldSec || scheduleTime > m_time || scheduleTime < m_time_old) {
                sb.delete(0, sb.length());
                int num = cal.get(Calendar.YEAR);
                sb.append(num);
                sb.append(LINE);
                // month is zero based in java
                num = cal.get(Calendar.MONTH) + 1;
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);
                sb.append(LINE);
                num = cal.get(Calendar.DATE);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                // just literal 'T' character
                sb.append('T');

                num = cal.get(Calendar.HOUR_OF_DAY);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                sb.append(DOUBLEC);

                m_time_old = scheduleTime;
                // A rebuild at 12:00:30 lets partial updates continue up to 12:01:29.
                m_time = scheduleTime + 59 * 1000;
                num = cal.get(Calendar.MINUTE);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                sb.append(DOUBLEC);
            } else {
                // Keeps the first 17 characters, "YYYY-MM-DDThh:mm:", which holds only for
                // four-digit years, and then appends the new seconds.
                sb.delete(17, sb.length());
            }

            if (sec < 10) {
                sb.append(ZERO);
            }
            sb.append(sec);
            oldSec = sec;

            // just literal 'Z' character
            sb.append('Z');
            return sb.toString();
        }
    }

    public static String dateToTimeStamp(Date date) {
        synchronized (sb) {
            cal.setTimeZone(TIMEZONE_UTC);
            long scheduleTime = date.getTime();
            long dif = scheduleTime - m_time_old;
            // Same steps as getTimeStamp, but with a 700 ms window, and it reads the Date it is
            // given instead of m_date.
            if (dif > 0 && dif < 700) {
                return sb.toString();
            }

            cal.setTime(date);
            int sec = cal.get(Calendar.SECOND);

            if (sec < oldSec || scheduleTime > m_time || scheduleTime < m_time_old) {
                sb.delete(0, sb.length());
                int num = cal.get(Calendar.YEAR);
                sb.append(num);
                sb.append(LINE);
                // month is zero based in java
                num = cal.get(Calendar.MONTH) + 1;
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);
                sb.append(LINE);
                num = cal.get(Calendar.DATE);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                // just literal 'T' character
                sb.append('T');

                num = cal.get(Calendar.HOUR_OF_DAY);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                sb.append(DOUBLEC);

                m_time_old = scheduleTime;
                m_time = scheduleTime + 59 * 1000;
                num = cal.get(Calendar.MINUTE);
                if (num < 10) {
                    sb.append(ZERO);
                }
                sb.append(num);

                sb.append(DOUBLEC);
            } else {
                sb.delete(17, sb.length());
            }

            if (sec < 10) {
                sb.append(ZERO);
            }
            sb.append(sec);
            oldSec = sec;

            // just literal 'Z' character
            sb.append('Z');
            return sb.toString();
        }
    }

    /**
     * Reads fixed character positions and does not check the separators. Milliseconds are set to
     * 0. Non-numeric fields are printed and rethrown as NumberFormatException, anything other than
     * "Z" after the seconds throws IllegalArgumentException, and a string that is too short fails
     * inside substring.
     */
    public static Date parseISO8601(String s) {
        Date r = null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TIMEZONE_UTC);
            c.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(s.substring(5, 7)) - 1);
            c.set(Calendar.DATE, Integer.parseInt(s.substring(8, 10)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(11, 13)));
            c.set(Calendar.MINUTE, Integer.parseInt(s.substring(14, 16)));
            // Holds the seconds text; it is parsed and also shown in the time zone error message.
            String tz = s.substring(17, 19);
            c.set(Calendar.SECOND, Integer.parseInt(tz));
            c.set(Calendar.MILLISECOND, 0);

            // check time zone
            if (!("Z".equals(s.substring(19)))) {
                throw new IllegalArgumentException("tz:" + tz);
            }

            r = c.getTime();
        } catch (NumberFormatException e) {
            System.out.println("Date format err:" + s);
            throw new NumberFormatException("Calendar Date format err:" + s);
        }
        return r;
    }
}
