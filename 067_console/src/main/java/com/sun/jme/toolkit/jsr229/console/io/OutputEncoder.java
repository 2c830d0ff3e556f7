/*
 * Turns a resource key and its arguments into display text; raw strings pass through unchanged.
 */
package com.sun.jme.toolkit.jsr229.console.io;

import com.sun.kvem.util.ToolkitResources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

class OutputEncoder {

	public static String encodeRaw(String s) {
		return s;
	}

	public static String encode(String key, boolean useDefault, Object... args) {
		Locale l = (useDefault?Locale.getDefault():Locale.ROOT);
		ResourceBundle bundle = ToolkitResources.getBundleFor(l, OutputEncoder.class);
		// MessageFormat fills {0} in the key's pattern with the first argument.
		return MessageFormat.format(bundle.getString(key), args);
	}
}
