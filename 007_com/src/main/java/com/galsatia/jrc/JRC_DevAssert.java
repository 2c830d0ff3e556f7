package com.galsatia.jrc;

/**
 * JRC_DevAssert
 * Only use assert operation to identify development errors.
 * 
 */
public class JRC_DevAssert extends JRC_Assert {
	/**
	 * Passes false to JRC_Assert, which distinguishes these development-error asserts from the
	 * default JRC_Assert used elsewhere.
	 */
	public JRC_DevAssert() {
		super(false);
	}
}
