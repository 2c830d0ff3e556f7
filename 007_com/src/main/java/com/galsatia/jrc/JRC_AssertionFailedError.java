/*
 * Exception that JRC_Assert throws when a failed assertion is not merely logged.
 */
package com.galsatia.jrc;

public class JRC_AssertionFailedError extends JRC_Exception {

    public JRC_AssertionFailedError() {
        super();
    }

    public JRC_AssertionFailedError(String aMsg) {
        super(aMsg);
    }
}
