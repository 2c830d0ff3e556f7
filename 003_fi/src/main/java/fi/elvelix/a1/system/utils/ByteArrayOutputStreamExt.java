/*
 * Byte output stream that exposes its backing array through getBuffer. Before each write it grows
 * the array itself, adding spare room, so the superclass never has to grow it.
 */
package fi.elvelix.a1.system.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is for using a 8-bit buffer in communication. 
 *
 */

public class ByteArrayOutputStreamExt extends ByteArrayOutputStream {
    public ByteArrayOutputStreamExt( int size ) {
        super( size );
    }

    /**
     * Returns the live internal array, not a copy; only its first size() bytes are written data.
     */
    public byte[] getBuffer() {
        return buf;
    }
    
    public synchronized void write(int b) {
    	createNewBuf(1, 1024);
    	super.write(b);
	}

	/**
	 * When the write would overflow the array, allocates the needed size plus bufSize spare bytes
	 * and copies the old contents. Example: with count 10 in a 10-byte array, write(int) grows the
	 * array to 1035 bytes.
	 */
	private void createNewBuf(int b, int bufSize) {
		if(count + b > buf.length){
    		byte[] newBuff = new byte[count + b+ bufSize ];
    		System.arraycopy(buf, 0, newBuff, 0, buf.length);
    		buf = newBuff;
    	}
	}
    
    public synchronized void write(byte b[], int off, int len) {
		createNewBuf(len, 8*1024);
    	super.write(b, off, len);
	}
    
    public synchronized void write(byte b[]) throws IOException
    {
    	createNewBuf(b.length, 8*1024);
    	super.write(b);
    }
}
