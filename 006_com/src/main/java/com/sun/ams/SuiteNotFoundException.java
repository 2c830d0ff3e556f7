package com.sun.ams;

/**
 * Thrown when the suite an object stands for is no longer installed.
 */
public class SuiteNotFoundException extends Exception {
    /**
     * The message names the suite by vendor and name, sometimes followed by the cause.
     */
    public SuiteNotFoundException(String suite) {
        super(suite);
    }
}
