package fi.elvelix.file.store;

public final class TimeSync {

	/**
	 * Offset that should be added to {@link System#currentTimeMillis()} to
	 * get correct time.
	 */
	private static volatile long currentOffset;

	/**
	 * Source given with the last accepted update.
	 */
	private static int lastSource = -1;

	/**
	 * Time held in {@link TimeSync} is not allowed to become smaller than this
	 * value after a small backward correction.
	 */
	private static long pendingOffset;

	/**
	 * Backward correction in milliseconds below which the current time is kept, 10 s.
	 */
	private static long maxJump = 10 * 1000;

	/**
	 * Returns the offset of logical time from machine time.
	 * @return Time offset in ms.
	 */
	public static long getOffset() {
		return currentOffset;
	}

	/**
	 * Directly sets time offset.
	 * @param off new time offset
	 */
	public static void setOffset(long off) {
	
		// Offsets that would make the logical time negative are ignored.
		if (System.currentTimeMillis() + off >= 0) {
			currentOffset = off;
		}
	}

	/** Returns current time, kept from going backward after a small
	 * backward correction.
	 * @return time in msec.
	 */
	public static long now() {
		long time = System.currentTimeMillis() + currentOffset;
		if (pendingOffset > 0) {
			// The kept value is returned without advancing, so time stands still until the
			// corrected clock catches up.
			if( pendingOffset > time ) {
				return pendingOffset; //give the kept time
			}
			else {//eliminated
				pendingOffset = 0;
			}
		}
		return time;
	}

	/**
	 * Updates the time offset.
	 * @param time new time offset in ms, ignored if 0.
	 * @param source source of the update, the update is ignored if
	 * it is smaller than the one of the last accepted update.
	 * @return true if the offset changed by more than one second.
	 */
	public static boolean update(long time, int source) {
		boolean jump = false;
		// Equal sources are accepted, so repeated updates from the same source apply.
		if (source >= lastSource && time != 0) {
		
			lastSource = source;
			if (System.currentTimeMillis() + time >= 0) {
				long offsetAfterUpdate = time;
				// Example: an offset moving from 5000 to 3500 is a 1500 ms jump and returns true.
				if (Math.abs(currentOffset - offsetAfterUpdate) > 1000) {
					// the clock jumps by more than one second
					jump = true;
				}
				if (currentOffset > offsetAfterUpdate) {
					// time is moved backward
					if (currentOffset - offsetAfterUpdate < maxJump) {
						// keep current time for a while
						pendingOffset = now();
					}
				}
				currentOffset = offsetAfterUpdate;
			}
		}
		return jump;
	}

	/**
	 * Returns source given by last update of time offset, or the
	 * initial value -1.
	 */
	public static int getSource() {
		return lastSource;
	}
}
