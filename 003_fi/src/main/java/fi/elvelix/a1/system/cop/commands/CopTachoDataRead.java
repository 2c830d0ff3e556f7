/*
 * Reads a fixed-layout tacho data record and offers its fields either as copied byte arrays or as
 * decoded numbers. parseResponse adopts the reply buffer but keeps the request's type byte, then
 * zero-fills each text field after its first zero byte. Every getter reads at a fixed distance
 * from m_offset, which is 2 here and is passed in by subclasses whose replies carry extra header
 * bytes. The getters depend on parseResponse having run first.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopTachoDataRead extends CopV1Command implements ICopTachoConfig {
    /**
     * Start of the record inside the buffer; all getter and clear positions are relative to it.
     */
    protected int m_offset = 2;
    
    public CopTachoDataRead() {
        super(107);
        setType(COP_TACHO_DATA_READ);
        m_offset = 2;
    }

    protected CopTachoDataRead(int length, int commandType, int offset) {
        super(length);
        setType(commandType);
        m_offset = offset;
    }
    
    public void parseResponse(byte[] buffer) {
    	// The type byte is read from the request buffer before the swap, so the reply buffer is
    	// given the same command type.
    	int ctype = (m_buffer[0]&0xFF);
        m_buffer = buffer;
        setType(ctype);
        
        // Get rid of garbage in data
        clear(m_offset+28, 17);	// vehicle id
        clear(m_offset+47, 13);	// registration-number
        clear(m_offset+63, 19);	// driver 1 id
        clear(m_offset+85, 19);	// driver 2 id        
    }

    private void clear(int startOffset, int length) {
    	int end = startOffset+length;    	
    	boolean first0 = false;
    	// Once a zero is seen, every later byte in the range is cleared; a range without a zero is
    	// left as is. For example 'A','B',0,'x','y' becomes 'A','B',0,0,0.
    	for (int i = startOffset;i<end;i++) {
    		if (first0)
    			m_buffer[i] = 0;
    		else
    			if (m_buffer[i] == 0)
    				first0 = true;
    	}
    }
    
    public byte[] getTime() {
		byte[] ts = new byte[8];
		System.arraycopy(m_buffer, m_offset, ts, 0, 8);
		return ts;
    }
    
    public byte[] getTachoInfo() {
        byte[] ti = new byte[6];
        System.arraycopy(m_buffer, m_offset + 8, ti, 0, 6);
        return ti;
    }
    
    public float getVelocityValue() {
        // Unsigned 16-bit big-endian value divided by 256, so 0x0180 gives 1.5.
        return (getInt(m_offset + 12, m_buffer)/256F);
    }
    
    public byte[] getVehicleTotalDistance() {
        byte[] vtd = new byte[4];
        System.arraycopy(m_buffer, m_offset + 14, vtd, 0, 4);
        return vtd;
    }
    
    public long getVehicleTotalDistanceValue() {
        long phvtd = 0;
        // The four-byte value from getLong is multiplied by 5, so a raw 1000 gives 5000.
        phvtd = getLong(m_offset + 14, m_buffer)*5L;
        return phvtd;
    }
    
    public byte[] getVehicleTripDistance() {
        byte[] vtd = new byte[4];
        System.arraycopy(m_buffer, m_offset + 18, vtd, 0, 4);
        return vtd;
    }
    
    public long getVehicleTripDistanceValue() {
        return (getLong(m_offset + 18, m_buffer)*5L);
    }
    
    public byte[] getKFactor() {
        byte[] kf = new byte[2];
        System.arraycopy(m_buffer, m_offset + 22, kf, 0, 2);
        return kf;
    }
    
    public int getKFactorValue() {
        return getInt(m_offset + 22, m_buffer);
    }
    
    public byte[] getEngineSpeed() {
        byte[] es = new byte[2];
        System.arraycopy(m_buffer, m_offset + 24, es, 0, 2);
        return es;
    }
    
    public int getEngineSpeedValue() {
        return getInt(m_offset + 24, m_buffer);
    }
    
    public byte[] getExtraInformation() {
        byte[] ei = new byte[2];
        System.arraycopy(m_buffer, m_offset+26, ei, 0, 2);
        return ei;
    }

    public byte[] getVehicleId() {
        byte[] vi = new byte[18];
        System.arraycopy(m_buffer, m_offset+28, vi, 0, 18);
        return vi;
    }

    public int getCodePage() {
        // A single unsigned byte between the vehicle id and registration fields.
        return (m_buffer[m_offset+46]&0xFF);
    }
    
    public byte[] getRegistration() {
        byte[] r = new byte[14];
        System.arraycopy(m_buffer, m_offset+47, r, 0, 14);
        return r;
    }

    public byte[] getDriver1Id() {
        byte[] d1 = new byte[22];
        System.arraycopy(m_buffer, m_offset+61, d1, 0, 22);
        return d1;
    }

    public byte[] getDriver2Id() {
        byte[] d2 = new byte[22];
        System.arraycopy(m_buffer, m_offset+83, d2, 0, 22);
        return d2;
    }

    public byte[] getData() {
        byte[] data = new byte[105];
        // 105 bytes from m_offset reach the end of the driver 2 id at m_offset+105, covering the
        // whole record.
        System.arraycopy(m_buffer, m_offset, data, 0, 105);
        return data;
    }
    
    private int getInt(int index, byte[] buffer) {
        // Unsigned big-endian pair in 0..65535; masking with 0xFF stops sign extension of bytes
        // above 0x7F.
        return ((buffer[index]&0xFF)<<8)+(buffer[index+1]&0xFF); 
    }
}
