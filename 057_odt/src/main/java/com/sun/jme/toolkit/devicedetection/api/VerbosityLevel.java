package com.sun.jme.toolkit.devicedetection.api;

/**
 * How detailed a detection report is: LOW for the outcome, HIGH for each step.
 */
public enum VerbosityLevel {
    /**
     * Ordered from least to most detailed.
     */
    LOW, MEDIUM, HIGH
}
