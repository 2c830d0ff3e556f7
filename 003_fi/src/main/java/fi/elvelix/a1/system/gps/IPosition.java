package fi.elvelix.a1.system.gps;

public interface IPosition {
	/**
	 * Fix quality codes, as returned by getFixStatus.
	 */
	public static final int FIX_NONE = 0;
	public static final int FIX_STANDARD = 1;
	public static final int FIX_WAAS_EGNOS = 2;
	public static final int FIX_ESTIMATED = 3;

	/**
	 * Bit masks for the info byte; they match the bit list on setInfo.
	 */
	public static final int POS_INFO_MOTION_STATUS = 1 << 0;
	public static final int POS_INFO_POSITION_EVENT = 1 << 1;
	public static final int POS_INFO_MOVEMENT_EVENT = 1 << 2;
	public static final int POS_INFO_ASSIST_REQUEST = 1 << 3;
	public static final int POS_INFO_JAMMING = 1 << 4;

	public int getAltitude();

	public int getFixStatus();

	public double getLatitude();
	public double getLongitude();

	public int getNumSatellites();

	public long getTime();

	public int getVelocity();
	public int getHeading();

	public long getTrip1();

	public long getTrip2();

	public void setMaxVelocity(int maxVelocity);

	public void setMaxAndMinAcc(short values[]);

	public int getMaxVelocity();

	/**
	 * The value of Info byte is defined like this:<br>
	 * <br>
	 * bit 0: 1 if motion status<br>
	 * bit 1: 1 if position event<br>
	 * bit 2: 1 if movement event<br>
	 * bit 3: 1 if assist data request<br>
	 * bit 4: 1 if jamming alarm<br>
	 * 
	 * @param info
	 */
	public void setInfo(byte info);

	/**
	 * Get the info byte from this object as a raw byte.
	 * 
	 * @return info as a byte
	 * @see #setInfo(byte)
	 */
	public byte getInfo();

	/**
	 * Returns true only when every bit of the mask is set.
	 */
	public boolean isInfoBitActive(int posInfoBit);
	
	public int getCurrentFix();

	short[] getAccValues();

	public boolean getAccCalibrationStatus();

	short getAccValue(int i);
	
	public boolean isAccSupported();
}
