/*
 * Holds the reply to an info request as NUL-separated strings after a two-byte header; the number
 * of strings to return is fixed at construction.
 */
package fi.elvelix.protocol.message;

import java.io.IOException;

import fi.elvelix.atcommand.frame.Frame;

public final class StringListMessage
        extends Frame {

    private int count;

    public StringListMessage(int size, int count, int index) {
        // The checks run after the base constructor, and the index argument is not used.
        super(0x83, size + 2);
        if (size > 450 || count < 0) {
            throw new IllegalArgumentException("info param");
        }
        this.count = count;
    }

    public final void replaceData(byte[] rep) {
        data = rep;
    }

    /**
     * Extract strings. They are separated by NUL characters and start at offset 2;
     * missing strings are empty.
     * @return array
     */
    public final String[] getStrings()
            throws IOException {
        String response[] = new String[count];
        try {
            int pos = 2;
            // Decoded with the platform default charset, so pos counts characters of the decoded
            // string rather than bytes.
            String str = new String(data);
            // Example: with the bytes after the header 'a', 'b', 0, 'c' and a count of 3, the
            // result is "ab", "c", "".
            for (int i = 0; i < count; ++i) {
                response[i] = "";
                if (pos < str.length()) {
                    int nl = str.indexOf(0, pos);
                    if (nl == -1) {
                        // Last string runs to the end
                        response[i] = str.substring(pos);
                        pos = str.length();
                    } else {
                        response[i] = str.substring(pos, nl);
                        pos = nl + 1;
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException("info:" + e);
        }
        return response;
    }
}
