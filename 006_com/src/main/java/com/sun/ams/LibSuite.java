package com.sun.ams;

/**
 * A library suite: shared classes, no MIDlets.
 */
public interface LibSuite extends SuiteInfo {
}
