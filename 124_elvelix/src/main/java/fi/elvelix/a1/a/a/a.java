package fi.elvelix.a1.a.a;

import com.galsatia.io.ATCommandFailedException;
import fi.elvelix.a1.system.at.AtCommandGalsatia;
import fi.elvelix.a1.system.at.IUrcHandler;
import fi.elvelix.atcommand.session.AtDevice;
import fi.elvelix.atcommand.session.UrcListener;

import java.io.IOException;

/**
 * The AT device that AtCommandManager loads by this name: the module's AT command interface.
 */
public class a extends AtCommandGalsatia implements AtDevice {

	public void configure(boolean ecc, boolean len, boolean resume, boolean ale) throws ATCommandFailedException {
		initialize(ecc, len, resume, ale);
	}

	public String sendPlain(String req) {
		// Only converts the request to UCS2 hex. Nothing is sent.
		return javaToUcs2Hex(req);
	}

	public String sendQuery(String req) {
		// Decodes UCS2 hex back to a Java string.
		return ucs2HexToJava(req);
	}

	public void cancel() {
		cancelCommand();
	}

	public String readPending() throws IOException {
		// Breaks the connection and returns what breakConnection gives.
		return breakConnection();
	}

	public boolean hasPending() {
		try {
			// Any failure reading the CONN state counts as nothing pending.
			return getCONN();
		} catch (Exception e) {
			return false;
		}
	}

	public void close() throws IOException {
		try {
			release();
		} catch (Exception e) {
			// Only the message is kept; the cause's type and stack are lost.
			throw new IOException(e.getMessage());
		}
	}

	public void setUrcHandler(final UrcListener handler) {
		addListener(new IUrcHandler() {
			public void handleUrc(String event) {
				handler.onUnsolicited(event);
			}
		});
	}
}
