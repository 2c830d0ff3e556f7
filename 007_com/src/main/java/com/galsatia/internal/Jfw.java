package com.galsatia.internal;

import java.io.IOException;

public class Jfw {
	/**
	 * InCommingIp filter: in
	 */
	public static final byte DIRECTION_IN = 0;

	/**
	 * OutGoingIp filter: out
	 */
	public static final byte DIRECTION_OUT = 1;

	/**
	 * Reject policy (default drop)
	 */
	public static final byte POLICY_ACCESS_REJECT = 0;

	/**
	 * Accept policy
	 */
	public static final byte POLICY_ACCESS_ACCEPT = 1;

	private static String IOExceptionText = "Jfw not active";

	/**
	 * This methods set a "new Rule" at the "TOP" of the FireWall "Rules"
	 * 
	 * @param aRule
	 *            the string to be inserted at the top of firewall rules
	 * 
	 * @throws IOException
	 *             if the firewall is not active
	 * 
	 * @return the result code of the native layer
	 */

	public static int SetRuleOnTop(final String aRule) throws IOException {
		// Every public operation checks the native enable state first, so nothing reaches the
		// native layer while the firewall is inactive.
		if (!nativeIsEnabled())
			throw new IOException(IOExceptionText);

		// The return value is passed through unchanged; its meaning is defined by the native
		// layer.
		return nativeSetRuleOnTop(aRule);
	}

	/**
	 * This methods append a "new Rule" at the "BOTTOM" of the FireWall "Rules"
	 * 
	 * @param aRule
	 *            the string to be appended at the bottom of firewall rules
	 * 
	 * @throws IOException
	 *             if the firewall is not active
	 * 
	 * @return the result code of the native layer
	 */

	public static int SetRuleAppend(final String aRule) throws IOException {
		if (!nativeIsEnabled())
			throw new IOException(IOExceptionText);

		return nativeSetRuleAppend(aRule);
	}

	/**
	 * This methods return an Array of Strings that represent the "Rules"
	 * 
	 * @return Array of String that represent the "Rules"
	 */

	public static String[] GetRules() throws IOException {
		// With the firewall inactive this throws instead of returning an empty or null array,
		// letting callers tell "no rules" from "not active".
		if (!nativeIsEnabled())
			throw new IOException(IOExceptionText);

		return nativeGetRules();
	}

	/**
	 * Cancel all "Rules"
	 * 
	 * @return the result code of the native layer
	 */

	public static int ClearRules() throws IOException {
		if (!nativeIsEnabled())
			throw new IOException(IOExceptionText);

		return nativeClearRules();
	}

	/**
	 * This methods Change the Default Policy
	 * 
	 * @param Direction
	 *            <b>DIRECTION_IN</b> or <b>DIRECTION_OUT</b>
	 * @param policy
	 *            <b>POLICY_ACCESS_REJECT</b> or <b>POLICY_ACCESS_ACCEPT</b>
	 * @return the result code of the native layer
	 */

	public static int SetDefaultPol(int Direction, int policy) throws IOException {
		// Direction and policy go to native code unchecked, so values other than the DIRECTION_
		// and POLICY_ constants are not rejected here.
		if (!nativeIsEnabled())
			throw new IOException(IOExceptionText);

		return nativeSetDefaultPol(Direction, policy);
	}

	// ---
	// private methods - native

	private static native boolean nativeIsEnabled();

	private static native int nativeSetRuleOnTop(final String aRule);

	private static native int nativeSetRuleAppend(final String aRule);

	private static native String[] nativeGetRules();

	private static native int nativeClearRules();

	private static native int nativeSetDefaultPol(int Direction, int policy);

	// ---
	// constructor

	private Jfw() {
		// nothing to do
	}
}
