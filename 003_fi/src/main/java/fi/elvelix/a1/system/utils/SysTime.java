package fi.elvelix.a1.system.utils;

public class SysTime
{
	/**
	 * Offset in milliseconds added to the system clock by getCurrentTimeMillis. Volatile so other
	 * threads see a new value.
	 */
	private volatile static long m_deviation;

	/**
	 * Rank of the source that set the deviation. A source ranked lower than the stored one cannot
	 * replace it.
	 */
	static int m_source = -1; // no source is better than initial source

	private static long m_timeFreezeUntil;

	private static long MAX_FREEZE = 10000;

	public static long getDeviation()
	{
		return m_deviation;
	}

	public static void setDeviation(long deviation)
	{
		// To avoid -time issues: Ensures that difference to 1.1.1970 can be calculated
		if (System.currentTimeMillis() + deviation >= 0) {
			m_deviation = deviation;
		}
	}

	public static boolean isAccurate()
	{
		return m_source >= 3;
	}

	public static void setAccurate(boolean acc)
	{
		if (acc) {
			m_source = 3;
		} else if (m_source >= 3) {
			m_source = -1;
		}
	}

	public static long getCurrentTimeMillis()
	{
		long time = System.currentTimeMillis() + m_deviation;
		// After a small backward correction, the last reported time is held until the corrected
		// clock catches up. This keeps the reported time from going backwards.
		if (m_timeFreezeUntil > 0) {
			if (m_timeFreezeUntil > time) {
				return m_timeFreezeUntil;
			}
			m_timeFreezeUntil = 0;
		}
		return time;
	}

	/**
	 * Sets the deviation
	 * @return true if the deviation changed by more than a second
	 * @param deviation
	 * @param source
	 */
	public static boolean setDeviation(long deviation, int source)
	{
		boolean changed = false;

		// A zero deviation is ignored, and so is a source ranked lower than the stored one.
		if (source >= m_source && deviation != 0) {
			m_source = source;
			// To avoid -time issues: Ensures that difference to 1.1.1970 can be calculated
			if (System.currentTimeMillis() + deviation >= 0) {
				if (Math.abs(m_deviation - deviation) > 1000) {
					changed = true;
				}
				// Only backward steps shorter than MAX_FREEZE freeze the clock. The freeze time is
				// read before m_deviation changes, so it is still the old time.
				if (m_deviation > deviation && m_deviation - deviation < MAX_FREEZE) {
					m_timeFreezeUntil = SysTime.getCurrentTimeMillis();
				}
				m_deviation = deviation;
			}
		}

		return changed;
	}

	public static int getSource()
	{
		return m_source;
	}

	public static void setSource(int source)
	{
		m_source = source;
	}

	public static void setFreezeTime(int seconds)
	{
		// Converts seconds to milliseconds, so 10 gives 10000.
		MAX_FREEZE = seconds * 1000;
	}

}
