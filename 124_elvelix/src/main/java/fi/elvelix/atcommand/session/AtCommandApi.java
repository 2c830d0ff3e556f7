/*
 * Contract for an AT command session: single, batched, plain or query requests, opening and
 * closing the link, and keyed listeners for unsolicited result codes.
 */
package fi.elvelix.atcommand.session;

import java.io.IOException;

public interface AtCommandApi extends UrcListener {
	public abstract String sendCommand(String atc);

	public abstract String[] sendCommands(String[] atcmds);

	public abstract void addListener(Object key, UrcListener urcHandler);

	public abstract void removeListener(Object key);

	public abstract void close();

	public abstract void open() throws IOException;

	public abstract boolean isOpen();

	public abstract String sendPlain(String requets);

	String sendQuery(String requets);
}
