/*
 * Holds static validators for command-line values. Each one returns normally or throws
 * IllegalArgumentException with a message meant for the user, which the commands catch and pass to
 * usage. The optional checks accept null but reject empty strings, while the required ones reject
 * both.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import java.io.File;

/**
 * Set of static auxiliary functions.
 *
 */
public class Util {

    /**
     * Equals 1 MiB, that is 1048576 bytes.
     */
    private final static long MAX_INPUT_FILE_LENGHT = 1L << 20;

    /**
     * Equals 2147483647, the largest int value.
     */
    private final static long MAX_PORT_NUMBER = (1L << 31) - 1L;

    /**
     * An optional leading plus followed by one or more digits. For example, "+420123" matches and
     * "123-456" does not.
     */
    private final static String PHONE_NUMBER_REGEX = "\\+?\\d+";

    /**
     * Distinguishes a missing value from an empty one and reports each with its own message.
     */
    private static void checkVariable(String name, String value) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("Unset variable " + name);
        }
        if (value.equals("")) {
            throw new IllegalArgumentException("Variable " + name + " cannot be empty");
        }
    }

    /**
     * Returns the parsed value so callers can range-check it.
     */
    private static long checkNumberVariable(String name, String value) throws IllegalArgumentException {
        checkVariable(name, value);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Wrong " + name + " format");
        }
    }

    public static void checkPhoneNumber(String phoneNum) throws IllegalArgumentException {
        // matches tests the whole string, so any character outside the pattern fails the check.
        if (!phoneNum.matches(PHONE_NUMBER_REGEX)) {
            throw new IllegalArgumentException(
                    "Wrong phone number format '" + phoneNum + "' (should contain only digits, possibly "
                    + "prepended by + sign)");
        }
    }

    public static void checkPortNumber(String portNumber) throws IllegalArgumentException {
        if (checkNumberVariable("port number", portNumber) > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException("Port number is too large");
        }
    }

    /**
     * Rejects a missing file or one longer than 1 MiB; readability is not checked here.
     */
    public static void checkInputFile(String fileName) throws IllegalArgumentException {
        File file = new File(fileName);
        if (!file.exists()) {
            throw new IllegalArgumentException("Input file '" + fileName + "' does not exist");
        }
        if (file.length() > MAX_INPUT_FILE_LENGHT) {
            throw new IllegalArgumentException("Input file '" + fileName + "' is too big");
        }
    }

    public static void checkOutputDir(String outputDir) throws IllegalArgumentException {
        File file = new File(outputDir);
        if (!file.exists()) {
            throw new IllegalArgumentException("Output directory '" + outputDir + "' does not exist");
        } else if (!file.isDirectory()) {
            throw new IllegalArgumentException("Output directory '" + outputDir + "' is not a directory");
        }
    }

    /**
     * The three optional checks below allow null but reject an empty value.
     */
    public static void checkContentId(String contentId) throws IllegalArgumentException {
        if (contentId != null) {
            checkVariable("content ID", contentId);
        }
    }

    public static void checkEncoding(String encoding) throws IllegalArgumentException {
        if (encoding != null) {
            checkVariable("encoding", encoding);
        }
    }

    public static void checkFileEncoding(String fileEncoding) throws IllegalArgumentException {
        if (fileEncoding != null) {
            checkVariable("fileEncoding", fileEncoding);
        }
    }

    /**
     * The mime type is required, so null is rejected as well as an empty value.
     */
    public static void checkMimeType(String mimeType) throws IllegalArgumentException {
        checkVariable("mimeType", mimeType);
    }
    
    /**
     * The value must parse as a long and must not be 0.
     */
    public static void checkTimeout(String timeout) throws IllegalArgumentException {
        if (checkNumberVariable("timeout", timeout) == 0L) {
            throw new IllegalArgumentException("Timeout cannot be set to 0");
        }
    }
}
