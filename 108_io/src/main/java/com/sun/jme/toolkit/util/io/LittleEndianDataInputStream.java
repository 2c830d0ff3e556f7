package com.sun.jme.toolkit.util.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream reading from the filter input stream.
 * In contrast to the DataInputStream, this stream class
 * reads data in little endian byte order.
 *
 */

public class LittleEndianDataInputStream extends FilterInputStream
  implements DataInput {

    /**
     * Counts the bytes requested by readChar, readInt and readLong, even when the read hits end of
     * stream.
     */
    int offset = 0;

    /**
     * Creates a filter input stream.
     * @see FilterInputStream
     */

    public LittleEndianDataInputStream ( InputStream in ) {
        super(in);
    }

    /**
     * Not supported in this stream.
     */

    public void readFully(byte b[])
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public void readFully(byte b[], int off, int len)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public int skipBytes(int n)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public boolean readBoolean()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public byte readByte()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */


    public int readUnsignedByte()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public short readShort()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public int readUnsignedShort()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Reads a char in little endian byte oder.
     * @return the read char
     * @throws java.io.EOFException if not 2 bytes can be read
     * @throws java.io.IOException if an I/O error occurs
     */

    public char readChar()
      throws IOException {

        int ch0 = in.read();
        int ch1 = in.read();

        offset++; offset++;

        // read returns -1 at end of stream, so OR-ing the bytes is negative if either byte is
        // missing.
        if ((ch0 | ch1) < 0)
            throw new EOFException();

        // First byte is the low byte: bytes 0x41, 0x00 give 'A'.
        return (char) ((ch0 << 0) + (ch1 << 8));
    }

    /**
     * Reads a int value in little endian byte order.
     * @return the read int value
     * @throws java.io.EOFException if not 4 bytes can be read
     * @throws java.io.IOException if an I/O error occurs
     */

    public int readInt()
      throws IOException {

        int intCh0 = in.read();
        int intCh1 = in.read();
        int intCh2 = in.read();
        int intCh3 = in.read();

        offset++; offset++; offset++; offset++;

        if ((intCh0 | intCh1 | intCh2 | intCh3) < 0)
            throw new EOFException();

        // Each byte is 0..255, so adding the shifted bytes joins them with no carries; bytes 01 00
        // 00 80 give 0x80000001.
        return (intCh0 << 0) + (intCh1 << 8) + (intCh2 << 16) + (intCh3 << 24);
    }

    /**
     * This format is not DataInput's modified UTF-8: it is a 4-byte little-endian char count
     * followed by that many 2-byte chars.
     */
    public String readUTF()
      throws IOException {

        int len = readInt();
        StringBuilder utf = new StringBuilder();

        for (int i=0; i < len; i++) {
            utf.append(readChar());
        }
        return utf.toString();
    }

    /**
     * Always consumes len chars (2*len bytes), but returns only the text before the first NUL.
     * Reading "ab\0c" with len 4 gives "ab".
     */
    public String readString(int len)
      throws IOException {

        StringBuilder str = new StringBuilder();
        int strLen = len;

        for (int i=0; i < len; i++) {

            char ch = readChar();

            if (strLen == len && ch == '\0')
                strLen = i;

            str.append(ch);
        }

        return str.substring(0, strLen);
    }

    /**
     * Reads a float value in little endian byte order.
     * @return the read float value
     * @throws java.io.EOFException if not 4 bytes can be read
     * @throws java.io.IOException if an I/O error occurs
     */

    public final float readFloat()
      throws IOException {

        return Float.intBitsToFloat(readInt());
    }

    /**
     * Reads a double value in little endian byte order.
     * @return the read double value
     * @throws java.io.EOFException if not 8 bytes can be read
     * @throws java.io.IOException if an I/O error occurs
     */

    public final double readDouble()
      throws IOException {

        return Double.longBitsToDouble(readLong());
    }

    /**
     * Not supported in this stream.
     */

    @Override
    public String readLine()
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Reads a long value in little endian byte order.
     * @return the read long value
     * @throws java.io.EOFException if not 8 bytes can be read
     * @throws java.io.IOException if an I/O error occurs
     */

    public final long readLong()
      throws IOException {

        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        int b5 = in.read();
        int b6 = in.read();
        int b7 = in.read();

        offset++; offset++; offset++; offset++;
        offset++; offset++; offset++; offset++;

        if ((b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7) < 0)
            throw new EOFException();

        // The bytes come from read, so each is already 0..255 and the masks do not change them.
        return ((long)b7 << 56) +
                ((long)(b6 & 255) << 48) +
                ((long)(b5 & 255) << 40) +
                ((long)(b4 & 255) << 32) +
                ((long)(b3 & 255) << 24) +
                ((b2 & 255) << 16) +
                ((b1 & 255) <<  8) +
                ((b0 & 255) <<  0);
    }
}
