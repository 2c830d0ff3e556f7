/*
 * Expands ${name} placeholders in a text using values from a Properties object, leaving unknown
 * names and stray '$' characters as they were, so "a${x}b" with x=1 gives "a1b".
 */
package com.sun.jme.toolkit.bootstrap;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyExpansionHelper {
	
	/**
	 * Group 1 is a run of non-'$' text, and group 2 is an optional ${...} whose name (group 3)
	 * holds no '$' or '}'. An unclosed "${x" therefore matches nothing.
	 */
	static final Pattern PATTERN = Pattern.compile("([^\\$]*)(\\$\\{([^$\\}]*)\\})?");

	public static String expandProperties(CharSequence operandOriginalCharSequence, Properties properties) {
		StringBuilder stringBuffer = new StringBuilder();
		Matcher matcher = PATTERN.matcher(operandOriginalCharSequence);
		int previousEndPosition = 0;
		while (matcher.find(previousEndPosition)) {
			stringBuffer.append(matcher.group(1));
			if (matcher.group(3) != null) {
				String propertyValue = properties.getProperty(matcher.group(3));
				// An unknown name keeps its whole placeholder text, so "${y}" with no y stays
				// "${y}".
				stringBuffer.append(propertyValue != null ? propertyValue : matcher.group(2));
			}
			previousEndPosition = matcher.end();
			// Once the matcher reaches the input end, any unmatched tail is copied and the loop
			// stops.
			if (matcher.hitEnd()) {
				if (previousEndPosition < operandOriginalCharSequence.length()) {
					stringBuffer.append(operandOriginalCharSequence.subSequence(previousEndPosition,
							operandOriginalCharSequence.length()));
				}
				break;
			}
			// A '$' that does not start a placeholder gives an empty match; copy it and move on.
			if (matcher.end() == matcher.start()) {
				stringBuffer.append(operandOriginalCharSequence.charAt(previousEndPosition));
				previousEndPosition++;
			}
		}
		return stringBuffer.toString();
	}
}
