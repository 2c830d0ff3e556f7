/*
 * Checks that formatUtc drops milliseconds instead of rounding: 900 ms past the base time stays on
 * that second, while 1100 and 1900 both give the next one.
 */
package fi.elvelix.a.a.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimestampFormatterTest {

	@Test
	void eachTimestampGetsItsOwnSecond() {
		long t = 1714557600000L; // 2024-05-01T10:00:00Z
		assertEquals("2024-05-01T10:00:00Z", TimestampFormatter.formatUtc(t + 900));
		assertEquals("2024-05-01T10:00:01Z", TimestampFormatter.formatUtc(t + 1100));
		assertEquals("2024-05-01T10:00:01Z", TimestampFormatter.formatUtc(t + 1900));
		assertEquals("2024-05-01T10:00:06Z", TimestampFormatter.formatUtc(t + 6000));
		// Coming after a later time, +1500 still gives one second, so no call depends on an
		// earlier one.
		assertEquals("2024-05-01T10:00:01Z", TimestampFormatter.formatUtc(t + 1500));
	}
}
