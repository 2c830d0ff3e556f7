/*
 * Writes to the port and resends until the echo of the written bytes is seen. Before sending,
 * bytes already on the port are moved into the decoder's pending buffer, so they stay apart from
 * the echo.
 */
package fi.elvelix.stream;

import java.io.IOException;
import java.io.OutputStream;

final class RetryOutputStream extends OutputStream {

	private final EchoSerialPort owner;
    
    private DecodingInputStream inputStream;
    private OutputStream output;

    /**
     * Creates a new output stream.
     *
     * @param port the port which this output stream is part of.
     */
    public RetryOutputStream(final EchoSerialPort port, OutputStream echoSendStream, DecodingInputStream decoder) {
        this.owner = port;
        this.inputStream = decoder;
        this.output = echoSendStream;
    }

    public final void write(final int b) throws IOException {
        write(new byte[] { (byte) b });
    }

    public final void write(final byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    public final void write(
        final byte[] buffer,
        final int offset,
        final int length)
        throws IOException {
    	this.inputStream.fillBuffer();
        boolean continue_ = true;
		int numRetries = 3;
        synchronized (this.owner.echoLock) {
			// Sends the whole slice at most three times and stops as soon as processChunk finds
			// the echo. After three misses, write returns without error.
			while (continue_ && numRetries-- > 0) {
				this.output.write(buffer, offset, length);
				continue_ = this.inputStream.processChunk(buffer, offset, length);
			}
        }
    }
    
}
