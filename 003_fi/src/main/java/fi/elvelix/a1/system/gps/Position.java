/*
 * Stores one position fix as big-endian fields at fixed offsets in a byte buffer, counted from
 * m_offset: fix status at 0, latitude 1–4, longitude 5–8, time 9–12, velocity 13–14, heading
 * 15–16, altitude 17–18, satellites 19, info 20, trips 21–28. Getters and setters read and write
 * that buffer directly, so parse only repoints the view without copying. Maximum velocity, current
 * fix and accelerometer flags live in the separate status int, and accelerometer readings live in
 * m_accData.
 */
package fi.elvelix.a1.system.gps;

import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.utils.MiscUtils;

public class Position implements IPosition, ICopPosStatus {

	private byte[] m_data;
	/**
	 * Nine signed 16-bit accelerometer values, two bytes each.
	 */
	private byte[] m_accData = new byte[3 * 3 * 2];
	private int m_offset;
	
	/**
	 * Packed flags: bits 0–7 hold the current fix, bits 8–23 the maximum velocity, bit 24 means
	 * the accelerometer is calibrated and bit 25 means accelerometer data is present.
	 */
	private int status = 0;
	
	public Position() {
		m_data = new byte[48];
		m_offset = 0;
	}

	/**
	 * Shares the source's byte arrays rather than copying them, so setters called on a clone also
	 * change the original's buffer; only status is independent.
	 */
	public Position(Position pos) {
		m_data = pos.m_data;
		m_offset = pos.m_offset;
		m_accData = pos.m_accData;
		status = pos.status;
	}

	/**
	 * Views posData from offset without copying it; status starts at zero.
	 */
	public Position(byte[] posData, int offset) {
		m_data = posData;
		m_offset = offset;
	}
	
	public Object clone() {
		return new Position(this);
	}

	@Override
	public int getAltitude() {
		return MiscUtils.moveAndAdd(2, 17 + m_offset, m_data, true);
	}

	public void setAltitude(int altitude) {
		m_data[17+ m_offset] = (byte) (altitude >> 8 & 0xFF);
		m_data[18 + m_offset] = (byte) (altitude & 0xFF);
	}
	

	@Override
	public int getFixStatus() {
		return m_data[0 + m_offset];
	}

	public void setFixStatus(int status) {
		m_data[0 + m_offset] = (byte) (status & 0xFF);
	}

	@Override
	public double getLatitude() {
		// Stored as microdegrees: a raw 60170000 gives 60.17.
		return MiscUtils.moveAndAdd(4, 1 + m_offset, m_data, true) / 1000000.0D;
	}

	public void setLatitude(double lat) {
		// The cast truncates toward zero, so anything below one microdegree is dropped.
		int latitude = (int) (lat * 1000000.0D);
		
		m_data[1 + m_offset] = (byte) (latitude >> 24 & 0xFF);
		m_data[2 + m_offset] = (byte) (latitude >> 16 & 0xFF);
		m_data[3 + m_offset] = (byte) (latitude >> 8 & 0xFF);
		m_data[4 + m_offset] = (byte) (latitude & 0xFF);
	}

	@Override
	public double getLongitude() {
		return MiscUtils.moveAndAdd(4, 5 + m_offset, m_data, true) / 1000000.0D;
	}

	public void setLongitude(double lon) {
		int longitude = (int) (lon * 1000000.0D);
		
		m_data[5 + m_offset] = (byte) (longitude >> 24 & 0xFF);
		m_data[6 + m_offset] = (byte) (longitude >> 16 & 0xFF);
		m_data[7 + m_offset] = (byte) (longitude >> 8 & 0xFF);
		m_data[8 + m_offset] = (byte) (longitude & 0xFF);
	}
	
	@Override
	public int getNumSatellites() {
		return m_data[19 + m_offset] & 0xFF;
	}

	public void setNumSatellites(int numSatellites) {
		m_data[19 + m_offset] = (byte) (numSatellites & 0xFF);
	}

	@Override
	public long getTime() {
		// The mask reads the four bytes as unsigned, so 0xFFFFFFFF yields 4294967295 rather than
		// -1.
		return MiscUtils.moveAndAdd(4, 9 + m_offset, m_data, false) & 0xFFFFFFFFL;
	}
	
	public void setTime(long time) {
		
		m_data[9 + m_offset] = (byte) (time >> 24 & 0xFF);
		m_data[10 + m_offset] = (byte) (time >> 16 & 0xFF);
		m_data[11 + m_offset] = (byte) (time >> 8 & 0xFF);
		m_data[12 + m_offset] = (byte) (time & 0xFF);
	}
	
	@Override
	public int getVelocity() {
		return MiscUtils.moveAndAdd(2, 13 + m_offset, m_data, false);
	}

	public void setVelocity(int velocity) {
		m_data[13 + m_offset] = (byte) (velocity >> 8 & 0xFF);
		m_data[14 + m_offset] = (byte) (velocity & 0xFF);
		// Maximum velocity is kept in status, not in the buffer, so it survives parse but starts
		// at zero in a new instance.
		if (velocity > getMaxVelocity()) {
			setMaxVelocity(velocity);
		}
	}

	@Override
	public int getHeading() {
		return MiscUtils.moveAndAdd(2, 15 + m_offset, m_data, false);
	}

	public void setHeading(int heading) {
		m_data[15 + m_offset] = (byte) (heading >> 8 & 0xFF);
		m_data[16 + m_offset] = (byte) (heading & 0xFF);
	}
	
	public void parse(byte[] data, int offset) {
		m_data = data;
		m_offset = offset;
	}

	public double toDecimalDegree(int coord) {
		return coord / 1000000.0D;
	}
	
	@Override
	public int hashCode() {
        return (int) (getTime() + getAltitude() + status + getHeading() + getLatitude() + getLongitude() + getTrip1() + getTrip2());
    }

	public long getTrip1() {
		return MiscUtils.moveAndAdd(4, 21 + m_offset, m_data, false) & 0xFFFFFFFFL;	
	}
	
	public void setTrip1(long trip1) {
		m_data[21 + m_offset] = (byte) (trip1 >> 24 & 0xFF);
		m_data[22 + m_offset] = (byte) (trip1 >> 16 & 0xFF);
		m_data[23 + m_offset] = (byte) (trip1 >> 8 & 0xFF);
		m_data[24 + m_offset] = (byte) (trip1 & 0xFF);
	}
	
	public long getTrip2() {
		return MiscUtils.moveAndAdd(4, 25 + m_offset, m_data, false) & 0xFFFFFFFFL;

	}

	public void setTrip2(long trip2) {
		m_data[25 + m_offset] = (byte) (trip2 >> 24 & 0xFF);
		m_data[26 + m_offset] = (byte) (trip2 >> 16 & 0xFF);
		m_data[27 + m_offset] = (byte) (trip2 >> 8 & 0xFF);
		m_data[28 + m_offset] = (byte) (trip2 & 0xFF);
	}
	
	@Override
	public int getMaxVelocity() {
		return ((status >> 8) & 0xFFFF);
	}

	@Override
	public void setMaxVelocity(int velocity) {
		// The mask keeps the current-fix byte and the accelerometer flag byte while replacing bits
		// 8–23.
		status = (status & 0xFF0000FF) | (velocity << 8);
	}
	
	@Override
	public void setInfo(byte info) {
		m_data[20 + m_offset] = info;
	}
	
	@Override
	public byte getInfo() {
		return m_data[20 + m_offset];
	}
	
	@Override
	public boolean isInfoBitActive(int posInfoBit) {
		// True only if every bit in posInfoBit is set; for example, POS_INFO_POSITION_EVENT tests
		// bit 1.
		return ((m_data[20 + m_offset] & posInfoBit) == posInfoBit);
	}

	
	public void setCurrentFix(int currentFix) {
		status &= 0xFFFFFF00;
		status = status | (currentFix & 0xFF);
	}
	
	@Override
	public int getCurrentFix() {
		return status & 0xFF;
	}

	public void parseAcc(boolean accIsCalibrated, byte[] accData) {
		// Bit 25 always marks accelerometer data as present, and bit 24 is added when it is
		// calibrated; neither flag is ever cleared. accData is kept by reference.
		status |= (accIsCalibrated)?0x3000000:0x2000000;
		m_accData = accData;
	}
	
	@Override
	public boolean getAccCalibrationStatus() {
		return (status & 0x1000000) > 0;
	}
	
	@Override
	public short[] getAccValues() {
		short[] values = new short[9];
		for(int i = 0; i < 9; i++) {
			values[i] = getAccValue(i);
		}
		
		return values;
	}
	
	@Override
	public short getAccValue(int axis) {
		try {
		int offset = axis<<1;
		// Axis i reads bytes 2i and 2i+1 big-endian, keeping the sign of the high byte: 0x01,0x02
		// gives 258 and 0xFF,0xFE gives -2. An index past the array, or a null array, returns 0
		// through the catch.
		return (short) ((m_accData[offset]<<8) + (m_accData[offset+1] & 0xff));
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	@Override
	public void setMaxAndMinAcc(short values[]) {
		if (values == null)
			return;
		
		// only the values from index 3 on are stored
		int p = 6;
		// Needs at least nine values; entries 3–8 go to bytes 6–17, and the first three axes keep
		// their previous bytes.
		for (int i = 3; i < 9;i++) {
			m_accData[p++] = (byte) (values[i] >> 8 & 0xFF);
			m_accData[p++] = (byte) (values[i] & 0xFF);
		}
		
	}

	public IPosition getPosition() {
		return this;
	}

	public boolean isAccSupported() {
		return (status & 0x2000000) > 0;
	}

}
