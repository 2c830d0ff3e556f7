package fi.elvelix.wlan.control;

/**
 * The module's web server as the connection managers see it.
 */
public interface ServerControl {

	/**
	 * Returns once no request is being handled.
	 */
	void awaitCompletion();
}
