package fi.elvelix.a1.system.at;

/**
 * Receives URCs.
 */
public interface IUrcHandler {

	/**
	 * Handles an unsolicited result code received from the AT interface.
	 */
	public void handleUrc(String event);

}
