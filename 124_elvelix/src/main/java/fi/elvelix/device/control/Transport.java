/*
 * Byte-level link contract: writing, reading, flushing, handling a response with a log, exchanging
 * over data streams and disconnecting.
 */
package fi.elvelix.device.control;

import org.apache.commons.logging.Log;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Transport {
	abstract void writeBytes(byte[] data, boolean typed) throws IOException;

	abstract byte[] readBytes();

	abstract void flush();

	abstract void handleResponse(Log log);

	abstract void exchange(DataInputStream in, DataOutputStream out);

	abstract void disconnect();
}
