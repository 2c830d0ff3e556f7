package com.galsatia.internal;

import java.util.Hashtable;

/**
 * This class provides extended url parsing functionalities.
 * 
 * Extensions are given after the last ';' of the url as
 * <code>key=value</code> pairs separated by '&amp;'.
 */

public class PathExtension {
	private Hashtable extensions = new Hashtable();

	/**
	 * Gets the Extension value of the <b>type</b> specified
	 *       
	 * @param aType
	 *            the extension name
	 *            
	 * @return the <b>String</b> with the value of the type or empty if the type
	 *         can't be found
	 */
	public String getExtensionValue(final String aType) {
		String value = (String) extensions.get(aType.toLowerCase());
		if (value == null)
			value = "";

		return value;
	}

	/**
	 * Parse the <b>url</b> to support extension fields. If this url does not
	 * contain extension fields, it is safe to provide it again.
	 * 
	 * @param aUrl
	 *            the url to parse
	 * 
	 * @return The fixed url
	 */
	public String parse(final String aUrl) {
		int idx;
		int start = 0;
		String token = null;
		String field = null;

		extensions.clear();

		// Only the text after the last ';' is examined, so earlier ';' separated parts stay in the
		// url.
		if ((idx = aUrl.lastIndexOf(';')) != -1) {
			field = aUrl.substring(idx + 1).trim();

			// Two characters cannot hold a key, an '=' and a value, so such fields are skipped.
			if (field.length() >= 3) {
				for (int i = 0; i < field.length(); i++) {
					if (field.charAt(i) == '=') {
						// A second '=' before an '&' replaces the key, so "a=b=c" stores key "b"
						// with value "c"; keys and values are lower-cased.
						token = field.substring(start, i).trim().toLowerCase();
						start = i + 1;
					} else if (field.charAt(i) == '&') {
						if (token != null) {
							final String value = field.substring(start, i).trim().toLowerCase();
							extensions.put(token, value);
						}

						start = i + 1;
						token = null;
					}
				}

				// The last pair has no trailing '&'; an empty trailing value is not stored.
				if (token != null && start < field.length()) {
					final String value = field.substring(start, field.length()).trim().toLowerCase();
					extensions.put(token, value);
				}
			}

			// url cleaned to remove extension.

			if (extensions.size() > 0) {
				return aUrl.substring(0, idx);
			}
		}

		return aUrl;
	}
}
