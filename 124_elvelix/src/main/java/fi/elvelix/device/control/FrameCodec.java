/*
 * SPI connection that can also encode frames with optional encryption, key, padding and CRC.
 */
package fi.elvelix.device.control;

import fi.elvelix.a1.system.spi.ISpiConnection;

public interface FrameCodec extends ISpiConnection {
	abstract byte[] encodeFrame(byte[] inData, boolean encrypt, int key,
								int padding, int crc);

	public static final byte[] padBytes = { -1, -1 };
}
