/*
 * Separates a serial port's echo of written bytes from the data the port sends back. A writer
 * calls fillBuffer before sending and processChunk after it. Both move bytes waiting on the port
 * into the pending buffer, and processChunk also cuts out the echo of the sent chunk. The read
 * methods hand out pending bytes before reading from the port. Port reads in read and the writer's
 * send-and-check both run under the owner's echoLock, so a reader cannot take an echo before
 * processChunk sees it.
 */
package fi.elvelix.stream;

import fi.elvelix.util.data.bytes.ByteSplitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class DecodingInputStream extends InputStream {

	private final EchoSerialPort owner;
    private final byte[] oneByte;
    private InputStream input;
    /**
     * Bytes taken from the port but not yet returned to a caller, served first by read.
     */
    private ByteArrayOutputStream pending;

    /**
     * Creates a new input stream.
     *
     * @param port the port which this input stream is part of.
     */
    public DecodingInputStream(EchoSerialPort port, InputStream echoFreeStream) {
        this.owner = port;
        this.oneByte = new byte[1];
		this.pending = new ByteArrayOutputStream();
        this.input = echoFreeStream;
    }

    /**
     * Returns the byte as 0 to 255, or -1 when the one-byte read gives no data.
     */
    public final int read() throws IOException {
        if (read(this.oneByte) > 0) {
            return this.oneByte[0] & 0xFF;
        } else {
            return -1;
        }
    }

    public final int read(final byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public final int read(
        byte[] buffer,
        final int offset,
        final int length)
        throws IOException {
        // Pending bytes go first; e.g. with 5 pending and length 3, 3 are copied and the last 2
        // stay pending.
        byte[] alreadyRead = this.pending.toByteArray();
		int remainingLength = length;
        int readBytes = 0;
		if (alreadyRead.length > 0) {
			if (length <= alreadyRead.length) {
				System.arraycopy(alreadyRead, 0, buffer, offset, length);
				remainingLength = 0;
				byte[] newPending = new byte[alreadyRead.length-length];
				System.arraycopy(alreadyRead, length, newPending, 0, alreadyRead.length-length);
				this.pending.reset();
				this.pending.write(newPending);
				readBytes = length;
			} else {
				System.arraycopy(alreadyRead, 0, buffer, offset, alreadyRead.length);
				remainingLength = length - alreadyRead.length;
				readBytes = alreadyRead.length;
				this.pending.reset();
			}
		}
		// The port is read only when nothing came from pending or the port already has bytes, so a
		// call that returned pending data does not block.
		if (remainingLength > 0 && (readBytes == 0 || this.input.available() > 0)) {
	        synchronized (this.owner.echoLock) {
	        	int portBytes = this.input.read(buffer, offset+readBytes, remainingLength);
	        	if (portBytes < 0) {
	        		// End of stream is reported only when no pending bytes were copied in this
	        		// call.
	        		return readBytes > 0 ? readBytes : portBytes;
	        	}
	        	readBytes = readBytes + portBytes;
	        }
	        return readBytes;
		} else {
			return readBytes;
		}
    }
    
	/**
	 * Moves the bytes already waiting on the port into the pending buffer.
	 */
	final void fillBuffer() throws IOException {
		byte[] alreadyRead = this.pending.toByteArray();
		// Discards all pending data once it exceeds 20000 bytes, bounding its size.
		if (alreadyRead.length > 20000) {
			this.pending.reset();
		}
		int avail = 0;
		if ((avail = this.input.available()) > 0) {
	    	byte[] firstDiscardedMessage = new byte[avail];
	    	int read = 0;
	    	// Reads until the available count is filled or the port reports no more bytes.
	    	while (read < firstDiscardedMessage.length) {
	    		int bR = this.input.read(firstDiscardedMessage, read, firstDiscardedMessage.length-read);
	    		if (bR <= 0) {
	    			break;
	    		}
    			read += bR;
	    	}
	    	this.pending.write(firstDiscardedMessage, 0, read);
    	}
	}

	/**
	 * Reads back the echo of the written chunk and keeps the remaining bytes.
	 *
	 * @return true if no echo was found.
	 */
	final boolean processChunk(byte[] chunk, int off, int len) {
		// Copies the slice so the chunk passed to ByteSplitter holds exactly the written bytes.
		if (off != 0 || len != chunk.length) {
			byte[] tmp = new byte[len];
			System.arraycopy(chunk, off, tmp, 0, len);
			chunk = tmp;
		}
		boolean continue_ = true;
		int loopCount = 3;
		// Up to three tries, each first waiting 60 ms for the echo to arrive.
		while (continue_ && loopCount-- > 0) {
			try {
				Thread.sleep(60L);
				int avail = 0;
				if ((avail = this.input.available()) > 0) {
		    		byte[] firstDiscardedMessage = new byte[avail];
			
		    		int read = 0;
		    		while (read < firstDiscardedMessage.length) {
		    			int bR = this.input.read(firstDiscardedMessage, read, firstDiscardedMessage.length-read);
		    			if (bR <= 0) {
		    				break;
		    			}
			    		read += bR;
		    		}
	
		        	Vector echoes = new Vector(1,1);
		    		byte[] rest = ByteSplitter.split(firstDiscardedMessage, null, chunk, echoes, true);
		    		if (echoes.size() > 0) {
		    			continue_ = false;
		    			// Rebuilds the data without the echo: e.g. 10 bytes read with a 4-byte
		    			// chunk give a 6-byte array, with the first element of echoes at the start
		    			// and rest after it.
		    			byte[] echoFreeMessage =
		    				new byte[read - chunk.length];
		    			byte[] deRetard = (byte[])echoes.elementAt(0);
		    			System.arraycopy(deRetard, 0, echoFreeMessage, 0, deRetard.length);
		    			read = deRetard.length;
		    			if (rest != null) {
		    				System.arraycopy(rest, 0, echoFreeMessage, read, rest.length);
		    			}
		    			rest = echoFreeMessage;
		    		}
		    		if (rest != null) {
		    			this.pending.write(rest);
		    		}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				continue_ = true;
				try {
					Thread.sleep(20L);
				} catch (InterruptedException e2) {e2.printStackTrace();}
			}
		}
		return continue_;
	}
	

    public final int available() throws IOException {
        synchronized (this.owner.echoLock) {
        	// Counts pending bytes plus those still waiting on the port.
        	return this.pending.toByteArray().length + this.input.available();
        }
    }
    
}
