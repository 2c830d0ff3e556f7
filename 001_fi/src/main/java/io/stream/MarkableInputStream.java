package io.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers reads from the source and keeps bytes from the mark onward, so reset() can return to
 * them. The buffer starts at 8192 bytes and grows only to honour a mark.
 */
public final class MarkableInputStream extends InputStream {
    private byte[] buffer;
    /**
     * pos and limit index into buffer, with pos <= limit; markPos -1 means no valid mark.
     */
    private int limit, markLimit, markPos = -1, pos;
    private boolean closed = false;
    private InputStream input;

    /**
     * Constructs a new {@code MarkableInputStream} with {@code in} as its source.
     *
     * @param in the source {@code InputStream}.
     */
    public MarkableInputStream(final InputStream in) {
        this.input = in;
        this.buffer = new byte[8192];
    }

    /**
     * Returns a number of bytes available for reading.
     *
     * @return a number of available bytes available
     *
     * @throws IOException if there's a problem getting this value
     */
    @Override public final synchronized int available() throws IOException {
        if (buffer == null) {
            throw new IOException("Stream closed");
        }

        // Counts the bytes still buffered plus what the source reports; buffer is null after
        // close.
        return limit - pos + input.available();
    }

    /**
     * Closes this stream if open.
     */
    @Override public final synchronized void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }

        buffer = null;
        closed = true;
    }

    /**
     * Fills buffer with data
     */
    private int fill() throws IOException {
        final int count;

        // check the mark is not invalid
        if (markPos != -1 && pos - markPos < markLimit) {
            if (markPos == 0 && markLimit > buffer.length) {
                // enlarge buffer
                int newLength = buffer.length << 1;
                newLength = ((newLength > markLimit) ? markLimit : newLength);
                byte[] newBuf = new byte[newLength];
                System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
                buffer = newBuf;
            } else if (markPos > 0) {
                // Shifts the marked bytes to the front so the mark moves to index 0.
                System.arraycopy(buffer, markPos, buffer, 0, buffer.length - markPos);
            }

            // adjust this buffer
            pos -= markPos;
            markPos = 0;
            limit = 0;

            // and fill it
            count = input.read(buffer, pos, buffer.length - pos);
            // On end of stream or a zero-byte read, limit stays at pos, so no stale bytes become
            // readable.
            limit = (count <= 0) ? pos : count + pos;
            return count;
        }

        // With no usable mark, the whole buffer is refilled from index 0 and the mark is dropped.
        // If the read returns no bytes, the state is left as it was.
        if ((count = input.read(buffer)) > 0) {
            markPos = -1;
            pos = 0;
            limit = count == -1 ? 0 : count;
        }
        return count;
    }

    /**
     * Sets a mark position in this stream.
     *
     * @param readLimit the maximum bound on the number of bytes that can be
     * read before the mark position becomes invalid.
     *
     */
    @Override public final synchronized void mark(final int readLimit) {
        // Only records the position. fill() decides later whether the mark survives.
        this.markLimit = readLimit;
        this.markPos = pos;
    }

    /**
     * Reports if this stream supports marking.
     *
     * @return {@code true} if mark/reset is supported, {@code false}
     * otherwise.
     */
    @Override public final boolean markSupported() {
        return true;
    }

    /**
     * Reads a single 8-bits byte from this stream.
     *
     * @return a byte read.
     */
    @Override public final synchronized int read() throws IOException {
        if (input == null) {
            throw new IOException("Stream closed");
        }

        if (pos >= limit && fill() == -1) {
            return -1; /* end of file */
        }

        // The mask keeps byte 0xFF from being returned as -1.
        return limit - pos > 0 ? buffer[pos++] & 0x000000FF : -1;
    }

    /**
     * Reads bytes from this stream and stores them in the given buffer {@code b},
     * starting at byte at offset {@code off} and will read up to {@code len} bytes.
     *
     * @param b an array of bytes to fill up.
     * @param off an offset in the given array.
     * @param len the number of bytes to read.
     *
     * @return the number of bytes actually read or -1 if the end of the stream has been
     * reached.
     *
     */
    @Override public final synchronized int read(final byte[] b, int off, final int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }

        // The form off > b.length - len avoids the int overflow that off + len could cause.
        if (off > b.length - len || off < 0 || len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (null == buffer) {
            throw new IOException("Stream closed");
        }

        int copylen;

        /*
         * first copy what is already in the local buffer
         */
        if (pos < limit) {
            copylen = limit - pos < len ? limit - pos : len;
            System.arraycopy(buffer, pos, b, off, copylen);
            pos += copylen;
            // Returns a short count rather than blocking when the source reports nothing
            // available.
            if (copylen == len || input.available() == 0) {
                return copylen;
            }
            off += copylen;
            copylen = len - copylen;
        } else {
            copylen = len;
        }

        for (;;) {
            int count;

            // no mark and at least a buffer's worth requested: read directly
            if (markPos == -1 && copylen >= buffer.length) {
                if ((count = input.read(b, off, copylen)) == -1) {
                    // Returns -1 only if nothing was copied yet; otherwise it returns the count so
                    // far.
                    return (copylen == len) ? -1 : len - copylen;
                }
            } else {
                if (fill() == -1) {
                    return copylen == len ? -1 : len - copylen;
                }
                count = limit - pos < copylen ? limit - pos : copylen;
                System.arraycopy(buffer, pos, b, off, count);
                pos += count;
            }
            copylen -= count;
            if (copylen == 0) {
                return len;
            }
            // Stops early instead of blocking on the source.
            if (input.available() == 0) {
                return len - copylen;
            }
            off += count;
        }
    }

    /**
     * Resets the position to the {@link #mark(int) marked} position.
     */
    @Override public final synchronized void reset() throws IOException {
        if (closed)
            throw new IOException("Stream closed");

        if (-1 == markPos)
            throw new IOException("Mark invalidated");

        pos = markPos;
    }

    /**
     * Ignores and skips {@code n} bytes of this stream. Throws an
     * {@code IOException} if the stream is closed.
     *
     * @param n a number of bytes to ignore.
     * @return a number of bytes ignored.
     */
    @Override public final synchronized long skip(long n) throws IOException {
        if (input == null) {
            throw new IOException("Stream closed");
        } else if (n < 1) {
            return 0;
        } else if (limit - pos >= n) {
            pos += n;
            return n;
        }

        long read = limit - pos;
        pos = limit;

        // With no mark, the buffer is drained and the rest is skipped in the source.
        if (markPos == -1) {
            return read + input.skip(n - read);
        } else if (n <= markLimit) {
            if (fill() == -1) {
                return read;
            } else if (limit - pos >= n - read) {
                pos += n - read;
                return n;
            }
            read += limit - pos;
            pos = limit;
            return read;

        } else {
            // Skipping past markLimit drops the mark.
            markPos = -1;
            return read + input.skip(n - read);
        }
    }
}
