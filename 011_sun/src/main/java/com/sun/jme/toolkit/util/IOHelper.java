/*
 * Reads a whole stream, or the stream opened from a URL, into a String, one byte per character.
 */
package com.sun.jme.toolkit.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IOHelper {

    public static String readFully(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            // Each byte value 0–255 becomes the char with the same code, as in ISO-8859-1.
            sb.append((char)c);
        }
        return sb.toString();
    }

    public static String readFully(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            return readFully(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    
}
