package com.galsatia.lwm2m.client.util;

/**
 * String helpers of the LwM2M client, on those of the CoAP library.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static StringBuffer append(String line) {
		return com.galsatia.coap.utils.StringUtils.append(line);
	}

	/**
	 * split keeping empty tokens, so "/3/0" gives "", "3", "0" as Lwm2mPath expects.
	 */
	public static String[] split(String line, String delim) {
		// Empty tokens count, so a leading or doubled delimiter gives an empty string in the
		// result.
		return com.galsatia.coap.utils.StringUtils.split(line, delim, false);
	}
}
