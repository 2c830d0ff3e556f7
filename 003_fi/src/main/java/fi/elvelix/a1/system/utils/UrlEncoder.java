/*
 * Percent-encodes a string from the modified UTF-8 bytes that DataOutputStream.writeUTF produces:
 * unreserved ASCII bytes are copied, space becomes '+', and each other byte becomes %xx in
 * lowercase hex, so "é" (bytes C3 A9) becomes "%c3%a9".
 */
package fi.elvelix.a1.system.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UrlEncoder
{

	public static String encode(String s) throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		final StringBuffer buffer = new StringBuffer();

		// writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes, which
		// is why the method declares IOException.
		dos.writeUTF(s);

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		// skip the two length bytes written by writeUTF
		bais.read();
		bais.read();

		int read;

		// Keys: Allowed characters in keys according to RFC2396
		for (read = bais.read(); read >= 0; read = bais.read()) {
			if (read >= 97 && read <= 122 // a - z
			        || read >= 65 && read <= 90 // A - Z
			        || read >= 48 && read <= 57 // 0 - 9
			        || read == 46 || read == 45 || read == 42 || read == 95) { // '.' '-' '*' '_'
				buffer.append((char) read);
			} else if (read == 32) { // space
				buffer.append('+');
			} else if (read < 0x80) { // All characters less than 128
				appendHex(read, buffer);
			} else if (read < 0xe0) { // two-byte sequence
				appendHex(read, buffer);
				appendHex(bais.read(), buffer);
			} else if (read < 0xf0) { // three-byte sequence
				appendHex(read, buffer);
				appendHex(bais.read(), buffer);
				appendHex(bais.read(), buffer);
			}
		}

		return buffer.toString();
	}

	private static void appendHex(int c, StringBuffer buffer)
	{
		buffer.append('%');
		// Pads to two hex digits, so byte 10 becomes "%0a".
		if (c < 16) {
			buffer.append('0');
		}
		buffer.append(Integer.toHexString(c));
	}
}
