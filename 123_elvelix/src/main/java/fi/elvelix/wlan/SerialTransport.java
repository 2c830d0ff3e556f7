/*
 * Wraps a pair of streams supplied by open, which must be called before writeLine. writeLine sends
 * lines terminated by a carriage return. close shuts both streams down only when open was given
 * closeOnClose, and it drops the references afterwards.
 */
package fi.elvelix.wlan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialTransport {

	InputStream input;
	OutputStream output;
	boolean closeStreams;
	
	public SerialTransport() {
	}
	
	public void writeLine(byte[] buffer) throws IOException {
		output.write(buffer);
		// Adds '\r' unless the buffer already ends with one, so an empty buffer still sends a
		// single '\r'.
		if (buffer.length == 0 || buffer[buffer.length - 1] != '\r') {
			output.write('\r');
		}
	}

	public void open(InputStream input, OutputStream output, boolean closeOnClose) {
		this.input = input;
		this.output = output;
		this.closeStreams = closeOnClose;
	}

	public void close() {
		if (closeStreams) {
			if (output != null) {
				try {
					System.out.println("[WLAN] Closing serial output stream");
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				output = null;
			}
			if (input != null) {
				try {
					System.out.println("[WLAN] Closing serial input stream");
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				input = null;
			}
		}
	}
}
