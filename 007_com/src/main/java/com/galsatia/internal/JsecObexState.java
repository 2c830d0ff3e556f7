package com.galsatia.internal;

/**
 * This class is to handle security aspect of OBEX protocol
 */
public class JsecObexState {
	/**
	 * Checks if the Jsec OBEX is enabled
	 *
	 * @return <b>true</b> if enabled, <b>false</b> if not enabled.
	 */
	public static native boolean nativeIsEnabled();
}
