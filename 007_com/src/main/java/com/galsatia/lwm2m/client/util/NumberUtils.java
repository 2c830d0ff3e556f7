package com.galsatia.lwm2m.client.util;

/**
 * Number helpers of the LwM2M client.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	public static Integer toInteger(int i) {
		// This is always a new object, so compare results with equals, not ==.
		return new Integer(i);
	}
}
