package com.sun.jme.toolkit.util.io;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream writing on the filter output stream.
 * In contrast to the DataOutputStream, this stream class
 * writes data in little endian byte order.
 *
 */

public class LittleEndianDataOutputStream extends FilterOutputStream
  implements DataOutput {

    /**
     * Creates a filter output stream.
     * @see FilterOutputStream
     */

    public LittleEndianDataOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes a char in little endian byte order.
     * @param v the char
     * @throws java.io.IOException if an I/O error occurs
     */

    public final void writeChar(char v)
      throws IOException {

        // Low byte first, matching readChar in LittleEndianDataInputStream.
        out.write((v >>> 0) & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }

    /**
     * Not supported in this stream.
     */

    public void writeBoolean(boolean v)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public void writeByte(int v)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public void writeShort(int v)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public void writeChar(int v)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Writes a int value in little endian byte order.
     * @param v the int value
     * @throws java.io.IOException if an I/O error occurs
     */

    public final void writeInt(int v)
      throws IOException {

        out.write((v >>> 0) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
    }

    /**
     * Writes only the chars with no length prefix, so LittleEndianDataInputStream.readUTF, which
     * first reads an int count, cannot read this back unless the caller writes the length with
     * writeInt first.
     */
    public void writeUTF(String str)
      throws IOException {

        int len = str.length();

        for (int i=0; i < len; i++) {
            char ch = str.charAt(i);
            writeChar(ch);
        }
    }

    /**
     * Writes exactly len chars, truncating longer strings and padding shorter ones with NUL. "ab"
     * with len 4 gives a, b, \0, \0, which readString(4) turns back into "ab".
     */
    public void writeString(String str, int len)
      throws IOException {

        int strLen = Math.min(str.length(), len);

        for (int i=0; i < strLen; i++)
            writeChar(str.charAt(i));

        for (int i=0; i < len - strLen; i++)
            writeChar('\0');
    }

    /**
     * Writes a float value in little endian byte order.
     * @param v the float value
     * @throws java.io.IOException if an I/O error occurs
     */

    public final void writeFloat(float v)
      throws IOException {

        writeInt(Float.floatToIntBits(v));
    }

    /**
     * Writes a double value in little endian byte order.
     * @param v the double value
     * @throws java.io.IOException if an I/O error occurs
     */

    public final void writeDouble(double v)
      throws IOException {

        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Not supported in this stream.
     */

    public void writeBytes(String s)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Not supported in this stream.
     */

    public void writeChars(String s)
      throws IOException {

        throw new UnsupportedOperationException();
    }

    /**
     * Writes a long value in little endian byte order.
     * @param v the long value
     * @throws java.io.IOException if an I/O error occurs
     */

    public final void writeLong(long v)
      throws IOException {

        // write(int) keeps only the low 8 bits of its argument, so each call sends one byte,
        // lowest first.
        write((byte)(v >>> 0));
        write((byte)(v >>> 8));
        write((byte)(v >>> 16));
        write((byte)(v >>> 24));
        write((byte)(v >>> 32));
        write((byte)(v >>> 40));
        write((byte)(v >>> 48));
        write((byte)(v >>> 56));
    }
}
