package com.sun.jme.toolkit.ueiproxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An utility for parsing a MIDlet suite information block.
 *
 * 
 */
public final class MIDletSuiteInfoParser {

    /**
     * Matches a line holding only a bracketed number, such as "  [12]  ". MULTILINE lets it appear
     * on any line of the block.
     */
    private static final Pattern SUITE_ID_PATTERN = Pattern.compile("^\\s*\\[(\\d+)\\]\\s*$", Pattern.MULTILINE);

    private final String suiteInfo;

    private static final String KEY_SUITE_NAME = "Name";
    private static final String KEY_VENDOR = "Vendor";
    private static final String KEY_STORAGE_NAME = "Storage name";

	/**
     * Creates a new instance of a parser for the passed MIDlet suite information.
     * 
     * @param suiteInfo a block containing a MIDlet suite information
     */
    public MIDletSuiteInfoParser(String suiteInfo) {
        this.suiteInfo = suiteInfo;
    }

    /**
     * Extracts a suite ID.
     * 
     * @return a MIDlet suite ID
     * @throws IllegalArgumentException if the suite information does not contain the ID
     */
    public int getSuiteId() {
        return findSuiteId(suiteInfo);
    }

    /**
     * Extract a MIDlet suite name.
     * 
     * @return a MIDlet suite name or <code>null</code> if missing
     */
    public String getSuiteName() {
        return findValue(suiteInfo, KEY_SUITE_NAME);
    }

    /**
     * Extract a MIDlet suite vendor.
     * 
     * @return a MIDlet suite vendor or <code>null</code> if missing
     */
    public String getVendor() {
        return findValue(suiteInfo, KEY_VENDOR);
    }

    /**
     * Extract a storage name.
     * 
     * @return a MIDlet suite storage name or <code>null</code> if missing
     */
    public String getStorageName() {
        return findValue(suiteInfo, KEY_STORAGE_NAME);
    }

    /**
     * Replaces the first bracketed suite ID line with the passed ID in brackets.
     *  
     * @param suiteId a MIDlet suite ID
     * @return the MIDlet suite information with the replaced ID
     */
    public String getUEISuiteInfo(int suiteId) {
        // With no ID line, replaceFirst leaves the text unchanged.
        return SUITE_ID_PATTERN.matcher(suiteInfo).replaceFirst("[" + suiteId + "]");
    }

    private static String findValue(String suiteInfoString, String key) {
        // The key is quoted so characters like the space in "Storage name" match literally. The
        // group must end on a non-space character, so a key with a blank value gives null, and
        // only the first matching line is used.
        Matcher matcher = Pattern.compile(
                "^\\s*" + Pattern.quote(key) + ":\\s*(.*[^\\s])\\s*$",
                Pattern.MULTILINE).matcher(suiteInfoString);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int findSuiteId(String suiteInfoString) throws IllegalArgumentException {
        Matcher matcher = SUITE_ID_PATTERN.matcher(suiteInfoString);
        if (matcher.find()) {
            // parseInt throws NumberFormatException for digit runs beyond the int range, and that
            // propagates to the caller.
            return Integer.parseInt(matcher.group(1));
        }
        throw new IllegalArgumentException("Missing or incorrect ID in the application string!");
    }

}
