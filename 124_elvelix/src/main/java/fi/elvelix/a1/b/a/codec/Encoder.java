package fi.elvelix.a1.b.a.codec;

/**
 * Payload encoder. Encoders are designed to encode data to the byte array
 * containing different types of messages accumulated from sensors etc.
 */
public interface Encoder {
	
	/**
	 * Encode Object array to byte array in given format.
	 * @param in object to encode
	 * @param format the format of encoded data
	 * @return byte array containing encoded data
	 */
	public byte[] encode(Object[] in, int format);

}
