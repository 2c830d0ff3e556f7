/*
 * Modem link driven by AtCommandManager: option configuration, command sending, cancelling,
 * draining pending input, closing and forwarding unsolicited codes to a handler.
 */
package fi.elvelix.atcommand.session;

import com.galsatia.io.ATCommandFailedException;

import java.io.IOException;

public interface AtDevice {

	void configure(boolean ecc, boolean len, boolean resume, boolean ale)
			throws ATCommandFailedException;

	String sendPlain(String req);

	String sendQuery(String req);

	String send(String atc);

	void cancel();

	String readPending() throws IOException;

	boolean hasPending();
	
	void close()
			throws IOException;
	
	 void setUrcHandler(UrcListener handler);

}
