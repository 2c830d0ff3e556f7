package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command for receiving Acceleration sensor data from COP 
 * (COP CBID: 0xA2
 * response length: 853 bytes)
 * 
 * @see CopV1Command
 */


public class CopAccSensorData extends CopV1Command {
	
	// RECORD numbers 
	public static final int TYPE_SAMPLE_X = 0; //typeSampleX
	public static final int TYPE_SAMPLE_Y = 1; //typeSampleY
	public static final int TYPE_SAMPLE_Z = 2; //typeSampleZ
	public static final int TYPE_SAMPLE_GPS_SPEED = 3; //typeSampleGPSSpeed 
	public static final int TYPE_SAMPLE_GPS_HEADING = 4; //typeSampleGPSHeading 
	public static final int TYPE_SAMPLE_RECORD_STATUS = 5;

	/**
	 * Updated from the response, never below 12.
	 */
	public int RECORD_LEN = 12;
	
	private static final int COMMAND_LENGTH = 853;
	private boolean m_clear, m_noOld;
	
	
	public CopAccSensorData(boolean clear, boolean noOld){
		super(COP_ACC_SENSOR_DATA, COMMAND_LENGTH);
		m_clear = clear; 
		m_noOld = noOld; 
		// Writes the clear flag into byte 1 before sending.
		setClearBuffer(m_clear);
	}
	
	public void setClearBuffer(boolean clear) {
		m_clear = clear;
		if(m_clear)
			m_buffer[1] = 0x01;
		else
			m_buffer[1] = 0x00;
	}
	
	public void parseResponse(byte[] bytes) {
		super.parseResponse(bytes);
		// The flag is written again because parsing replaces the buffer contents.
		setClearBuffer(m_clear);
		RECORD_LEN = Math.max((m_buffer[10] & 0xff),12); //Default minimum
	}
	
	public int getTimeStamp() {
		return (((int)m_buffer[4] & 0xff) << 24)
				+ (((int)m_buffer[5] & 0xff) << 16)
				+ (((int)m_buffer[6] & 0xff) << 8)
				+ ((int)m_buffer[7] & 0xff);
	}
	
	public boolean isCalibrated() {
		return 0 != (m_buffer[8] & 0x02);
	}
	
	public boolean isSampling() {
		return 0 != (m_buffer[8] & 0x01);
	}
	
	public int getRecordLength() {
		return (int)m_buffer[10] & 0xff; //According received data, not fixed SIZE
	}
	
	public int getSamplingFrequency() {
		return (int)m_buffer[11] & 0xff;
	}
	
	public int getNewCount() {
		return (int)m_buffer[9] & 0xff;
	}
	
	
	public short [] getAccAt(int num_sample)
	{
		// Record length in byte 10 is in bytes; each value takes two.
		int lenValues = ((int)m_buffer[10]&0xFF)/2;//Number of values in one record
		if (m_noOld)
		{
			//Only new samples are returned
			if (num_sample >= ((int)m_buffer[9]&0xFF))
			{
				return null;
			}
		}
		short [] values = new short[lenValues];
		//Records start from position 12
		int posi = 12+(num_sample*((int)m_buffer[10]&0xFF));
		for (int a = 0; a<values.length; a++)
		{
			// The high byte is sign extended, giving signed 16-bit values.
			values[a] = (short) (((int)m_buffer[posi++]<<8) + ( ((int)m_buffer[posi++])&0xFF));
		}
		return values;
	}
	
	/**
	 * Returns records newest first: starts at the last new record and steps back one record after
	 * each full record.
	 */
	public short[] getAllNew() {
		short[] arr = null;
		int lenValues = ((int)m_buffer[10]&0xFF)/2;//Number of values in one record
		int lenTotal = ((int)m_buffer[9]&0xFF) * lenValues; //Get newest only...
		arr = new short[lenTotal];
		//Start filling the array from the last record
		int posi = 12 + ((lenTotal - lenValues)*2); //positions are bytes
		int a = 0;
		for (int b = 0; b < arr.length; b++)
		{
			arr[b] = (short) ((m_buffer[posi++]<<8) | (m_buffer[posi++]&0xFF)); //Value is two bytes
			a++;
			if (a == lenValues)
			{
				// Back two records: one just read plus one more.
				posi -= (lenValues*2*2); //Go back to the beginning of the previous record
				a = 0;
				
			} 
		}
		return arr;
	}
	
	public short[] getAll() {
		short[] arr = null;
		int lenValues = ((int)m_buffer[10]&0xFF)/2;//Number of values in one record
		// Assumes 60 records in the buffer.
		int lenTotal = 60 * lenValues; //Get all values
		if (lenTotal == 0)
			return arr;
		arr = new short[lenTotal];
		//Start filling the array from the last record
		int posi = 12+(lenTotal - lenValues)*2; //positions are bytes
		int a = 0;
		// An index error is printed, and the partly filled array is returned.
		try
		{
			for (int b = 0; b < arr.length; b++)
			{
				arr[b] = (short) ((m_buffer[posi++]<<8) | (m_buffer[posi++]&0xFF)); //Value is two bytes
				a++;
				if (a == lenValues)
				{
					posi -= (lenValues*2*2); //Go back to the beginning of the previous record
					a = 0;
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}
	
	public int getRecordStatus(int sample) {
		// Status is value 5 of the record, at byte offset 10 within it.
		int posi = 12+TYPE_SAMPLE_RECORD_STATUS*2+(sample*((int)m_buffer[10]&0xFF));
		return (short) (((m_buffer[posi]&0xFF)<<8) + (m_buffer[posi+1]&0xFF));
	}
	
	public boolean getRecordStatusFix(int sample) {
		//0 value means fix...
		int posi = 12+TYPE_SAMPLE_RECORD_STATUS*2+(sample*((int)m_buffer[10]&0xFF))+1;
		return (m_buffer[posi]&0xFF) != 0;
	}
	
	public int getNumNoFixes() {
		int posi = 12+TYPE_SAMPLE_RECORD_STATUS*2+1;
		//Always 60 samples!
		int no_fixes = 0;
		for (int a = 0; a < 60; a++)
		{
			//0 value means fix...
			if ((m_buffer[posi]&0xFF) != 0)
			{
				no_fixes++;
			}
			posi += ((int)m_buffer[10]&0xFF);
		}
		return no_fixes;
	}
	

	/**
	 * Fill values of one record position to a table
	 * @param table target table
	 * @param tablePos first position to fill in the table
	 * @param recordPos byte position of the value inside a record
	 * @param filter if set, only new samples are filled
	 * @param scale multiplier for the values
	 * @return next free position in the table
	 */
	public int fillTable( short[] table, int tablePos, int recordPos, boolean filter, double scale) {
		// Never more than 60 records or the space left in the table.
		int numValues = Math.min(table.length-tablePos, 60);

		if (filter)
		{
			numValues = Math.min(numValues, (int)m_buffer[9]&0xFF);
		}
		recordPos+=12;
		for( int i = 0; i<numValues; i++ ) 
		{
			// The scaled result is truncated to short, so values outside its range wrap.
			table[tablePos++]=(short)(int)(( (m_buffer[recordPos]<<8) + ((int)m_buffer[recordPos+1]&0xFF) )*scale);
			recordPos+=((int)m_buffer[10]&0xFF);
		}
		return tablePos;
	}


}
