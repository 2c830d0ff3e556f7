package fi.elvelix.a.a.error;

import org.apache.commons.logging.Log;

/**
 * Byte link to the coprocessor: a request goes in, its reply data comes back.
 */
public interface Filter {

	/**
	 * One request, one reply; after reset this call opens the link again.
	 */
	byte[] filter(byte[] request);

	/** Closes the link; the next request opens it again. */
	void reset();

	void setLogger(Log log);
}
