package fi.elvelix.a1.system.cop;

public class CopV1Command implements ICopV1Command
{

	protected volatile byte[] m_buffer;
	protected int m_type;
	public static int PROTOCOL_VERSION = 1;
	/** Highest supported protocol version. */
	public static final int SUPPORTED_PROTOCOL_VERSION = 5;
	public static int SPI_VERSION = 0;
	public static int COP_FEATURES = 0;

	/** Each value represents a feature passed by COP version response command. */
	public static final int FEATURE_MASK_CAN     = 1 <<  0;
	public static final int FEATURE_MASK_DIGITACHO	= 1 <<  1;
	public static final int FEATURE_MASK_CANSEND = 1 <<  4;
	public static final int FEATURE_MASK_ACC	 = 1 <<  5;
	public static final int FEATURE_MASK_GNSS	 = 1 <<  7;
	public static final int FEATURE_MASK_TACHORDL= 1 <<  8;
	public static final int FEATURE_MASK_TRIPREJ = 1 << 12;
	public static final int FEATURE_MASK_KLINE	 = 1 << 14;

	/** Names of those features according to index number. */
	private static final String[] COP_FEATURE_NAMES = {
		"CAN", "DIGI-TACHO", "N/A", "N/A", "CAN SEND", "ACC", "COM1", "GLONASS",
		"TACHO-RDL", "FMS", "RA-HB", "N/A", "TRIP-REJ", "A9-COM2", "A9-KLINE"
	};

	public CopV1Command(final byte[] buffer)
	{
		setBuffer(buffer);
	}
	
	public CopV1Command(final byte[] buffer, final boolean fromCurrent)
	{
		setBuffer(buffer);
		if (fromCurrent)
		{
			// The type is taken from the buffer's first byte, so parseResponse will stamp it onto
			// responses.
			m_type = buffer[0] & 0xFF;
		}
	}
	
	public CopV1Command()
	{
	}
	

	public CopV1Command(final int len)
	{
		setBuffer(new byte[len]);
	}
	
	public CopV1Command(final int type, final int len)
	{
		this(len);
		m_type = type;
		// A negative type such as -1 is written as 0xFF, but m_type keeps -1 and is nonzero.
		setType(type);
	}

	public byte[] getBuffer()
	{
		return m_buffer;
	}

	public void setBuffer(final byte[] buffer)
	{
		// Buffers must be 2 to 1024 bytes long; the array is kept, not copied.
		if (buffer.length < 2 || buffer.length > 1024)
		{
			throw new IllegalArgumentException("buf size:" + buffer.length);
		}
		m_buffer = buffer;
	}
	
	public void setType(final int type)
	{
		m_buffer[0] = (byte)(type & 0xFF);
	}
	
	public int getType()
	{
		return m_buffer[0] & 0xFF;
	}

	public void setByte(final int index, final int b)
	{
		m_buffer[index] = (byte)(b & 0xFF);
	}

	public void setBytes(final int index, final byte[] b)
	{
		System.arraycopy(b, 0, m_buffer, index, b.length);
	}
	
	public byte[] getBytes(final int index, final int len)
	{
		final byte[] b = new byte[len];
		System.arraycopy(m_buffer, index, b, 0, len);
		return b;
	}
	
	/**
	 * Default implementation, response is only retrieved
	 * 
	 * @param resp response buffer
	 */
	public void parseResponse(final byte[] resp)
	{
		// A command without a type keeps its buffer
		if (m_type != 0)
		{
			// The response replaces the buffer and its first byte is overwritten with this
			// command's type.
			m_buffer = resp;
			setType(m_type);
		}
	}

	protected static boolean isCommandSupported(final byte[] data, final byte targetId)
	{
		// True whenever the first two bytes differ; when they are equal, only if the byte matches
		// targetId and targetId is at most 0x25.
		return data[0] != data[1] || (data[1] == targetId && targetId <= 0x25);
	}

	public long getLong(final int i, final byte[] data)
	{
		long result = 0;
		int k = i;
		// Reads four bytes big-endian from i, for example 00 00 01 02 gives 258.
		for (; k < i + 3; ++k) {
			result += (data[k] & 0xFF);
			result = result << 8;
		}
		result += (data[k] & 0xFF);
		return result;
	}
	
	protected static void checkFeatureSupport(final int FEATURE_MASK, final String featureName, final boolean failIfSet) throws IllegalStateException
	{
		// failIfSet true demands the feature bit be set; false demands it be clear.
		if ((COP_FEATURES & FEATURE_MASK) == 0 && failIfSet || ((COP_FEATURES & FEATURE_MASK) > 0 && failIfSet == false))
		{
			String msg = featureName + " is not supported with COP feature(s) " + getEnabledFeatureNames(FEATURE_MASK) + (failIfSet? " disabled." : " enabled.");
			throw new IllegalStateException(msg);
		}
	}
	
	/**
	 * Returns a String of names of features that are set in the given FEATURE_MASK_ bit mask.
	 * @param featureMask feature bit mask
	 * @return comma separated feature names
	 */
	private static String getEnabledFeatureNames(final int featureMask) {
		String result = "";
		for (int i = 0; i < COP_FEATURE_NAMES.length; i++) {
			if (((featureMask >> i) & 0x01) == 1) // Shift through number with the size of the iteration number and check if the feature is enabled.
				result += COP_FEATURE_NAMES[i] + ", "; 
		}
		if (result.length() > 0)
			result = result.substring(0, result.length() - 2);
		return result;
	}
	
	public boolean arraysEqual(final byte[] arr1, final byte[] arr2){
		if(arr1 == null || arr2 == null) return false;
		if(arr1.length != arr2.length) return false;
		for(int i = 0; i < arr1.length; i++){
			if(arr1[i] != arr2[i]) return false;
		}
		return true;
	}
	

}
