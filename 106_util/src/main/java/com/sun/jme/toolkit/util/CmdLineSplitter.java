package com.sun.jme.toolkit.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Toolkit: This is a utility class from the toolkit.
 * <P>
 * Splits up a string command line into a list of arguments.
 * </P>
 */
public final class CmdLineSplitter {
    /**
     * The properties to use when expanding the command line string, as set by
     * client code.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    /**
     * Sets a property value to {@code value} on the internal properties map
     *
     * @param property
     *            the property name.
     * @param value
     *            the property value.
     */
    public void setProperty(final String property, final String value) {
        // expandCommandLine looks up keys including their percent signs, so a property must be
        // named like "%title%" to be substituted.
        properties.put(property, value);
    }

    /**
     * Splits the given command line string into a list of separate arguments
     * 
     * @param cmdline
     *            the command line string.
     * @return the command line string split into a list of separate argument
     *         strings
     */
    public List<String> splitCommandLine(final String cmdline) {
        // Properties are expanded before splitting, so spaces, quotes and backslashes in a
        // substituted value are parsed like typed text.
        char[] command_line = expandCommandLine(cmdline, properties)
                .toCharArray();

        List<String> args = new LinkedList<String>();
        StringBuilder buffer = new StringBuilder();
        boolean inQuotes = false;
        int escapeCount = 0;

        for (int c = 0; c < command_line.length; ++c) {
            switch (command_line[c]) {
            // Any character other than space, quote or backslash, including tab, is literal.
            // Pending backslashes are literal when no quote follows them.
            default:
                appendRepeatedChar(buffer, '\\', escapeCount);
                escapeCount = 0;
                buffer.append(command_line[c]);
                break;

                /* Space: ends argument only if not quoted. */
            case ' ':
                if (inQuotes) {
                    appendRepeatedChar(buffer, '\\', escapeCount);
                    escapeCount = 0;
                    buffer.append(command_line[c]);
                } else {
                    appendRepeatedChar(buffer, '\\', escapeCount);
                    escapeCount = 0;
                    // An empty buffer is not added, so repeated spaces give no empty arguments. A
                    // bare "" also yields no argument.
                    if (buffer.length() > 0) {
                        args.add(buffer.toString());
                        buffer.setLength(0);
                    }
                }
                break;

                /* Backslash: count it until the next character decides its meaning. */
            case '\\':
                ++escapeCount;
                break;

                /* Quote: halve the pending backslashes; an odd count escapes the quote. */
            case '\"':
                // n backslashes before a quote give n/2 backslashes. For example, three
                // backslashes and a quote give one backslash and a literal quote. Four backslashes
                // give two and toggle quoting.
                appendRepeatedChar(buffer, '\\', escapeCount / 2);
                if ((escapeCount & 1) != 0)
                    buffer.append('\"');
                else
                    inQuotes = !inQuotes;
                escapeCount = 0;
                break;
            }
        }

        // Trailing backslashes stay literal. An unclosed quote simply runs to the end of the
        // string.
        appendRepeatedChar(buffer, '\\', escapeCount);
        if (buffer.length() > 0)
            args.add(buffer.toString());

        return args;
    }

    /**
     * Wraps quotes around a string. A series of n backslashes before a quote
     * becomes 2n+1 backslashes, and a series of n backslashes just before the
     * terminating quote becomes 2n backslashes.
     * 
     * @param value
     *            unescaped string value, not supposed to be quoted yet.
     * @return the quoted string.
     */
    public static String quoteValue(final String value) {
        StringBuilder b = new StringBuilder();
        appendQuotedValue(b, value);
        return b.toString();
    }

    /**
     * Appends value wrapped in quotes so that splitCommandLine reads it back as one argument equal
     * to value.
     */
    public static void appendQuotedValue(final StringBuilder buffer,
            final String value) {
        char[] c = value.toCharArray();

        /*
         * Always quote, even if string is empty, because if it isn't
         * quoted it might be an option.
         */
        buffer.append('\"');

        int escapeCount = 0;

        for (int i = 0; i < c.length; ++i) {
            switch (c[i]) {
            default:
                appendRepeatedChar(buffer, '\\', escapeCount);
                escapeCount = 0;
                buffer.append(c[i]);
                break;

            case '\\':
                ++escapeCount;
                break;

            case '\"':
                // n backslashes before a quote become 2n+1, so the split halves them back to n and
                // the odd one escapes the quote. For example, a\"b becomes "a\\\"b".
                appendRepeatedChar(buffer, '\\', escapeCount * 2 + 1);
                escapeCount = 0;
                buffer.append('\"');
                break;
            }
        }
        // Trailing backslashes are doubled so the closing quote is not escaped. For example, a\
        // becomes "a\\".
        appendRepeatedChar(buffer, '\\', escapeCount * 2);
        buffer.append('\"');
    }

    private static void appendRepeatedChar(final StringBuilder buffer,
            final char c, final int count) {
        if (count == 0)
            return;

        buffer.ensureCapacity(buffer.length() + count);
        for (int i = 0; i < count; ++i)
            buffer.append(c);
    }

    /**
     * Expands the given command line string, replacing property substitution
     * symbols (%title%) with the value of the title property if it exists in
     * the map.
     * 
     * @param cmdline
     *            the command line string to expand.
     * @param properties
     *            a map of properties to their values.
     * @return the command line with any property substitutions made.
     */
    private static String expandCommandLine(final String cmdline,
            Map<String, String> properties) {
        int begin = 0;
        int end = -1;

        begin = cmdline.indexOf('%');
        if (begin == -1)
            return cmdline;

        StringBuilder newCmdLine = new StringBuilder();
        int cursor = 0;

        do {
            end = cmdline.indexOf('%', begin + 1);
            if (end == -1)
                break;
            // The key includes both percent signs. For example, with "%x%" mapped to "1", "a%x%b"
            // becomes "a1b".
            String property = properties.get(cmdline.substring(begin, end + 1));
            if (property == null) {
                // An unknown name keeps its text, and its closing percent sign is tried as the
                // opening of the next name.
                begin = end;
                continue;
            }
            newCmdLine.append(cmdline, cursor, begin).append(property);
            cursor = end + 1;
            // Scanning resumes after the replaced text, so substituted values are never expanded
            // again.
            begin = cmdline.indexOf('%', end + 1);
        } while (begin != -1);
        newCmdLine.append(cmdline, cursor, cmdline.length());
        return newCmdLine.toString();
    }
}
