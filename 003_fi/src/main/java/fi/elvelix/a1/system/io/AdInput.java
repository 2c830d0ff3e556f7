package fi.elvelix.a1.system.io;

/**
 * Holds one AD channel's latest, maximum and minimum readings with their timestamps, filled by
 * parse from a device response.
 */
public class AdInput {

	/*
	 * Following defines tables index of the device AD channels...
	 */
	public static final int AD_CHANNEL_1 = 1;
	public static final int AD_CHANNEL_2 = 2;
	public static final int AD_CHANNEL_3 = 3;
	public static final int AD_CHANNEL_4 = 4;
	public static final int AD_CHANNEL_MAIN_POWER_SUPPLY = 10;
	public static final int AD_CHANNEL_EXT_BACKUP_SUPPLY = 11;

	/**
	 * Threshold direction flags; 1 means above and 0 means below.
	 */
	public static final Integer AD_THRESHOLD_ABOVE = new Integer(1);
	public static final Integer AD_THRESHOLD_BELOW = new Integer(0);

	private int m_channelNumber = AD_CHANNEL_1;

	private byte[] m_response = new byte[21];
	private int m_latestValue = 0;
	private int m_maxValue = 0;
	private int m_minValue = 0;

	private long m_latestTime = 0;
	private long m_maxTime = 0;
	private long m_minTime = 0;

	private int m_previousInt;

	/**
	 * Static, so one multiplier is shared by every AdInput channel.
	 */
	private static float m_divisor = 1;

	/**
	 * Copies this channel's state into input; the response array is shared by reference, not
	 * duplicated.
	 */
	public void copy(AdInput input) {
		input.m_response = m_response;
		input.m_latestValue = m_latestValue;
		input.m_maxValue = m_maxValue;
		input.m_minValue = m_minValue;

		input.m_latestTime = m_latestTime;
		input.m_maxTime = m_maxTime;
		input.m_minTime = m_minTime;

		input.m_response = m_response;

		input.setLatestValue(getLatestValue());
		input.setChannelNumber(getChannelNumber());
		input.setPrevState(getPrevState());
	}

	public AdInput copy() {
		AdInput input = new AdInput();
		copy(input);

		return input;
	}

	/**
	 * Return latest measured state of this AD channel
	 *
	 * @return value
	 */
	public int getLatestValue() {
		return m_latestValue;
	}

	public void setLatestValue(int value) {
		m_latestValue = value;
	}

	/**
	 * @return AD channel number
	 */
	public int getChannelNumber() {
		return m_channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		if (channelNumber < 1)
			throw new IllegalArgumentException("Invalid AD CH: " + channelNumber);

		m_channelNumber = channelNumber;
	}

	/**
	 * Return highest measured state of this AD channel
	 *
	 * @return value
	 */
	public int getMaxValue() {
		return m_maxValue;
	}

	/**
	 * Return lowest measured state of this AD channel
	 *
	 * @return value
	 */
	public int getMinValue() {
		return m_minValue;
	}

	/**
	 * Return latest time the state of this AD channel was updated
	 *
	 * @return timestamp
	 */
	public long getLastUpdateTime() {
		return m_latestTime;
	}

	/**
	 * Return latest time the highest ever state of this AD channel was updated
	 *
	 * @return timestamp
	 */
	public long getMaxReadTime() {
		return m_maxTime;
	}

	/**
	 * Return latest time the lowest ever state of this AD channel was updated
	 *
	 * @return timestamp
	 */
	public long getMinReadTime() {
		return m_minTime;
	}

	/**
	 *
	 * @return previous internal AD state
	 */
	public int getPrevState() {
		return m_previousInt;
	}

	/**
	 * Sets previous internal AD state
	 * @param prev
	 */
	public void setPrevState(int prev) {
		m_previousInt = prev;
	}

	public static void setAdMultiplier(float f) {
		m_divisor = f;
	}

	public static float getAdMultiplier() {
		return m_divisor;
	}

	/**
	 * Reads 18 bytes from offset: three 16-bit unsigned big-endian values, then three 32-bit
	 * unsigned big-endian times. The array must hold offset+18 bytes or an index exception is
	 * thrown.
	 */
	public void parse(byte[] response, int offset) {
		m_response = response;
		/*** Latest value ***/
		setLatestValue((((m_response[offset] << 8) & 0xff00) + ((m_response[offset + 1]) & 0x00ff)));
		offset += 2;

		/*** Maximum value ***/
		m_maxValue = (((m_response[offset] << 8) & 0xff00) + (m_response[offset + 1] & 0x00ff));
		offset += 2;

		/*** Minimum value ***/
		m_minValue = (((m_response[offset] << 8) & 0xff00) + (m_response[offset + 1] & 0x00ff));
		offset += 2;

		/*** Time of the latest measurement ***/
		m_latestTime = (((((((long) m_response[offset]) << 24) & 0xff000000L) + ((((long) m_response[offset + 1]) << 16) & 0x00ff0000L) +
				((((long) m_response[offset + 2]) << 8) & 0x0000ff00L) + (((long) m_response[offset + 3]) & 0x000000ffL))));
		offset += 4;

		/*** Time of the maximum measurement ***/
		m_maxTime = (((((long) m_response[offset]) << 24) & 0xff000000L) + ((((long) m_response[offset + 1]) << 16) & 0x00ff0000L) +
				((((long) m_response[offset + 2]) << 8) & 0x0000ff00L) + (((long) m_response[offset + 3]) & 0x000000ffL));
		offset += 4;

		/*** Time of the minimum measurement ***/
		m_minTime = (((((long) m_response[offset]) << 24) & 0xff000000L) + ((((long) m_response[offset + 1]) << 16) & 0x00ff0000L) +
				((((long) m_response[offset + 2]) << 8) & 0x0000ff00L) + (((long) m_response[offset + 3]) & 0x000000ffL));

	}
}
