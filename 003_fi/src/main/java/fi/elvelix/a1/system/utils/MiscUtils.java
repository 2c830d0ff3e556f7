package fi.elvelix.a1.system.utils;

import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.regexp.RE;

public class MiscUtils {

    /**
     * Parses the resource text with the platform default charset. Returns null when the resource
     * can't be loaded.
     */
    public static IntObjectMap loadProperties(String resourceName, Class caller) {
        byte data[] = loadRes(resourceName, caller);
        if (data != null) {
            final String str = new String(data);

            return Properties.parseProperties(str);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the resource is missing or reading fails. The array holds every byte
     * read until the end of the stream.
     */
    public static byte[] loadRes(String codeName, Class caller) {
        byte data[] = null;
        InputStream input = caller.getResourceAsStream(codeName);
        if (input != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } catch (IOException ex) {
                data = null;
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                //Ignore
                }
                input = null;
            }
        }

        return data;
    }

    /**
     * Compares two byte arrays and return true if they
     * are equal, false if not
     */
    public static boolean arraysEqual(byte[] a1, byte[] a2) {
        // A null on either side gives false, even when both are null.
        if (a1 == null || a2 == null) {
            return false;
        }

        int len = a1.length;
        if (len != a2.length) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that the string is a valid "hh:mm" or "hh:mm:ss" time.
     *
     * @param timeString
     * @param needsSeconds
     * @return true if the format and values are valid
     */
    public static boolean isTimeFormatValid(String timeString, boolean needsSeconds) {
        if (timeString == null) {
            return false;
        }

        try {
            // A string that is too short or has non-digits throws here. The catch below turns that
            // into false.
            int hh = Integer.parseInt(timeString.substring(0, 2));
            int mi = Integer.parseInt(timeString.substring(3, 5));
            int ss = 0;
            if (needsSeconds == true) {
                ss = Integer.parseInt(timeString.substring(6, 8));

                // The colons must sit at index 2 and 5, and the length must be exactly 8
                // ("hh:mm:ss").
                if (timeString.indexOf(":") != 2 ||
                        timeString.indexOf(":", 3) != 5 ||
                        timeString.length() != 8 ||
                        hh > 23 ||
                        hh < 0 ||
                        mi > 59 ||
                        mi < 0 ||
                        ss > 59 ||
                        ss < 0) {
                    return false;
                }
            } else {
                // The colon must sit at index 2, and the length must be exactly 5 ("hh:mm").
                if (timeString.indexOf(":") != 2 ||
                        timeString.length() != 5 ||
                        hh > 23 ||
                        hh < 0 ||
                        mi > 59 ||
                        mi < 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds the last occurrence of a string within a text
     *
     * @param whatString - String to search for
     * @param text - The Text
     * @param offset - Start search backwards from
     * @return Index in text, -1 if not found
     */
    public static int lastIndexOf(String whatString, String text, int offset) {
        // Searches backwards starting at offset. An offset past the end is clamped to the last
        // possible match position.
        return lastIndexOf(text.toCharArray(), 0, text.toCharArray().length,
                whatString.toCharArray(), 0, whatString.toCharArray().length, offset);
    }

    /**
     * Returns the match index relative to sourceOffset. An empty target matches at the clamped
     * fromIndex.
     */
    private static int lastIndexOf(char source[], int sourceOffset,
            int sourceCount, char target[], int targetOffset,
            int targetCount, int fromIndex) {
        /*
         * Check arguments; return immediately where possible. For consistency,
         * don't check for null str.
         */
        int rightIndex = sourceCount - targetCount;
        if (fromIndex < 0) {
            return -1;
        }
        if (fromIndex > rightIndex) {
            fromIndex = rightIndex;
        }
        /* Empty string always matches. */
        if (targetCount == 0) {
            return fromIndex;
        }

        // Scans backwards for the target's last character first, then compares the rest of the
        // target right to left.
        int strLastIndex = targetOffset + targetCount - 1;
        char strLastChar = target[strLastIndex];
        int min = sourceOffset + targetCount - 1;
        // i is the source index where the last character of a candidate match would be.
        int i = min + fromIndex;

        startSearchForLastChar:
        while (true) {
            while (i >= min && source[i] != strLastChar) {
                i--;
            }
            if (i < min) {
                return -1;
            }
            int j = i - 1;
            int start = j - (targetCount - 1);
            int k = strLastIndex - 1;

            while (j > start) {
                if (source[j--] != target[k--]) {
                    i--;
                    continue startSearchForLastChar;
                }
            }
            // start is one before the first matched character, so start + 1 is the match index.
            return start - sourceOffset + 1;
        }
    }

    /**
     * Get int from byte array
     */
    public static int moveAndAdd(int len, int offset, byte[] data, boolean signed) {
        int tmp, end = offset + len;
        tmp = signed ? (int) data[offset++] : (0xFF & ((int) data[offset++]));

        while (offset < end) {
            tmp = (tmp << 8) + (0xFF & ((int) data[offset++]));
        }

        return tmp;
    }

    /**
     * Get long from the byte array
     */
    public static long moveAndAddLong(int len, int offset, byte[] data, boolean signed) {
        int end = offset + len;
        long tmp =
                signed ? ((long) data[offset++]) : (long) (0xFF & ((int) data[offset++]));

        while (offset < end) {
            tmp = (tmp << 8) + (long) (0xFF & ((int) data[offset++]));
        }

        return tmp;
    }

    /**
     * Checks whether the host part of the url is an IPv4 address.
     *
     * @param url
     * @return true if the host is an IPv4 address
     */
    public static boolean isIpAddress(final String url) {
        // The host runs from after "://" (or the start of the string) up to the first ':'.
        // Anything after the host without a port, such as a path, stays in the string, so the
        // match fails.
        String ip = null;
        int beginIndex = url.indexOf("://");
        if (beginIndex == -1) {
            beginIndex = 0;
        } else {
            beginIndex += 3; // Move the index after "://"
        }
        // The search starts after the scheme, so the colon of "://" is not mistaken for the start
        // of a port.
        final int endIndex = url.indexOf(':', beginIndex); // The end of the address is before a potential portnumber
        if (endIndex == -1) {
            ip = url.substring(beginIndex, url.length());
        } else {
            ip = url.substring(beginIndex, endIndex);
        }
        final String tmp = "([01]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])";
        return new RE("^" + tmp + "\\." + tmp + "\\." + tmp + "\\." + tmp + "$").match(ip);
    }
}
