package com.galsatia.jrc;

/**
 * Developer assertion class.
 * 
 * A failed assertion throws a {@link JRC_AssertionFailedError} in a debug version
 * or if the assertion is release-mode-only; otherwise it is only logged.
 * 
 */
public class JRC_Assert {

    /**
     * When true, a failure throws whatever the debug flag says.
     */
    private final boolean m_relaseModeOnly;

    public JRC_Assert() {
        m_relaseModeOnly = true;
    }

    protected JRC_Assert(boolean relaseModeOnly) {
        m_relaseModeOnly = relaseModeOnly;
    }

    /**
     * Asserts that two longs are equal.
     * 
     */
    public void assertEquals(long expected, long actual) {
        assertEquals(null, expected, actual);
    }

    /**
     * Asserts that two objects are equal. If they are not the test will fail.
     * 
     */
    public void assertEquals(Object expected, Object actual) {
        assertEquals(null, expected, actual);
    }

    /**
     * Asserts that two longs are equal.
     * 
     */
    public void assertEquals(String message, long expected, long actual) {
        // Boxes the values so equality goes through Long.equals, which compares by value.
        assertEquals(message, new Long(expected), new Long(actual));
    }

    /**
     * Asserts that two objects are equal. If they are not the test will fail.
     * 
     */
    public void assertEquals(String message, Object expected, Object actual) {
        // The hook runs before the comparison, so every assertion is counted whether it passes or
        // fails.
        onAssertion();
        // Two nulls count as equal; a null expected with a non-null actual fails.
        if (expected == null && actual == null) return;
        if (expected != null && expected.equals(actual)) return;
        failNotEquals(message, expected, actual);
    }

    /**
     * Asserts that an object is not null.
     * 
     */
    public void assertNotNull(Object object) {
        assertNotNull(null, object);
    }

    /**
     * Asserts that an object is not null. If it is the test will fail.
     * 
     */
    public void assertNotNull(String message, Object object) {
        assertTrue(message, object != null);
    }

    /**
     * Asserts that an object is null.
     * 
     */
    public void assertNull(Object object) {
        assertNull(null, object);
    }

    /**
     * Asserts that an object is null. If it is not the test will fail.
     * 
     */
    public void assertNull(String message, Object object) {
        assertTrue(message, object == null);
    }

    /**
     * Asserts that two objects references point to the same object.
     * 
     */
    public void assertSame(Object expected, Object actual) {
        assertSame(null, expected, actual);
    }

    /**
     * Asserts that two objects references point to the same object. If they do not the test will fail.
     * 
     */
    public void assertSame(String message, Object expected, Object actual) {
        onAssertion();
        if (expected == actual) return;
        failNotSame(message, expected, actual);
    }

    /**
     * Asserts a condition. If false fail the test.
     * 
     */
    public void assertTrue(String message, boolean condition) {
        onAssertion();
        if (!condition) fail(message);
    }

    /**
     * Asserts a condition. If false fail the test.
     * 
     */
    public void assertTrue(boolean condition) {
        assertTrue(null, condition);
    }

    /**
     * Fails a test with no message.
     * 
     */
    public void fail() {
        fail(null);
    }

    /**
     * Fails a test with the given message.
     * 
     */
    public void fail(String message) {
        // Throws when the debug version is active or this instance is release-mode-only; otherwise
        // it only logs, and execution continues after the failed assertion.
        if (JRC.getInstance().isDebugVersion()||m_relaseModeOnly) {
            throw new JRC_AssertionFailedError(message);
        } else {
            JRC_Log logCore = JRC.getInstance().getLogCore();
            if (null != logCore) {
                // Supplies placeholder text so the log line never shows the word null.
                if (message == null) message = "no more info";
                logCore.error("Skipped DevAssert(): \"" + message + "\"");
            }
        }
    }

    /**
     * Fails a test with a message indicating that the objects expected and actual are not equal.
     * 
     */
    protected void failNotEquals(String message, Object expected, Object actual) {
        String formatted = "";
        if (message != null) {
            formatted = message + " ";
        }
        fail(formatted + "expected:<" + expected + "> but was:<" + actual + ">");
    }

    /**
     * Fails a test with a message indicating that the objects expected and actual do not reference the same object.
     * 
     */
    protected void failNotSame(String message, Object expected, Object actual) {
        String formatted = "";
        if (message != null) {
            formatted = message + " ";
        }
        fail(formatted + "expected same");
    }

    /**
     * Empty hook that subclasses may override to observe each assertion.
     */
    protected void onAssertion() {
    }

}
