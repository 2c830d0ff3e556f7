package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * The Trip Distance Read command returns two different trip counters. Both
 * counters keep track of the traveled distance of the trip, and the time spent
 * during a trip. Each counter can be reset independently when reading.
 */ 
public class CopTripDistanceRead extends CopV1Command {
    static final int BUFFER_LENGTH =		18; 
    private long m_trip1;
    private long m_time1;
    private long m_trip2;
    private long m_time2;
    
    public CopTripDistanceRead() {
        super(BUFFER_LENGTH);
        setType(COP_TRIP_DISTANCE_READ);

    }
    
    /**
     * Byte 1 resets trip 1 and byte 2 resets trip 2. Both are cleared first, so a later call
     * replaces an earlier one.
     */
    public void setReset(boolean reset1, boolean reset2) {
    	m_buffer[1] = 0;
    	m_buffer[2] = 0;
    	if (reset1)
    		m_buffer[1] = 1;
        if (reset2)
            m_buffer[2] = 1;
    }

    /**
     * There are four 4-byte values from index 2: trip 1, time 1, trip 2, time 2. Together they
     * fill the 18-byte buffer.
     */
    public void parseResponse(byte[] buffer) {
        m_trip1 = getLong(2, buffer);
        m_time1 = getLong(6, buffer);
        m_trip2 = getLong(10, buffer);
        m_time2 = getLong(14, buffer);
    }
    
    /**
     * @return trip 1 distance
     */
    public long getTrip1() {
    	return m_trip1;
    }
    
    /**
     * @return trip 2 distance
     */
    public long getTrip2() {
    	return m_trip2;
    }

    /**
     * @return trip 1 time
     */
    public long getTrip1Time() {
    	return m_time1;
    }
    
    /**
     * @return trip 2 time
     */
    public long getTrip2Time() {
    	return m_time2;
    }
}
