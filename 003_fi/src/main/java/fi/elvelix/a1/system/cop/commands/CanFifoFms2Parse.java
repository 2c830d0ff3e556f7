package fi.elvelix.a1.system.cop.commands;

public class CanFifoFms2Parse extends CopCanFifoRead{
	
	//Positions of the parsed values: START is the index in the result array,
	//LOC the index in the received buffer and LEN the length in bytes
	public static final int ENGINE_SPEED_START = 0;
	public static final int ENGINE_SPEED_LOC = 23;
	public static final int ENGINE_SPEED_LEN = 2;
	
	public static final int EEC2_START = 2;
	public static final int EEC2_LEN = 2;
	public static final int EEC2_LOC = 29;
	
	public static final int FMS_START = 4;
	public static final int FMS_LEN = 5;
	public static final int FMS_LOC = 36;
	
	public static final int HRLFC_START = 9;
	public static final int HRLFC_LEN = 4;
	public static final int HRLFC_LOC = 48;
	
	public static final int PTODE_START = 13;
	public static final int PTODE_LEN = 1;
	public static final int PTODE_LOC = 58;

	public static final int TC01_START = 14;
	public static final int TC01_LEN = 6;
	public static final int TC01_LOC = 60;
	
	public static final int VW_START = 20;
	public static final int VW_LEN = 3;
	public static final int VW_LOC = 68;
	
	public static final int HOURS_START = 23;
	public static final int HOURS_LEN = 4;
	public static final int HOURS_LOC = 76;
	
	public static final int ET1_START = 27;
	public static final int ET1_LEN = 1;
	public static final int ET1_LOC = 84;
	
	public static final int LFC_START = 28;
	public static final int LFC_LEN = 4;
	public static final int LFC_LOC = 96;
	
	public static final int VDHR_START = 32;
	public static final int VDHR_LEN = 4;
	public static final int VDHR_LOC = 100;
	
	public static final int SERV_START = 36;
	public static final int SERV_LEN = 2;
	public static final int SERV_LOC = 109;
	
	public static final int CCVS_START = 38;
	public static final int CCVS_LEN = 4;
	public static final int CCVS_LOC = 117;
	
	public static final int DD_START = 42;
	public static final int DD_LEN = 1;
	public static final int DD_LOC = 125;
	
	public static final int LFE_START = 43;
	public static final int LFE_LEN = 4;
	public static final int LFE_LOC = 132;
	
	public static final int AMB_START = 47;
	public static final int AMB_LEN = 2;
	public static final int AMB_LOC = 143;
	
	//Latest received weight for each axle number
	public static int[] axleWeights = new int[15];
	
	public byte[] getFmsData() {
		// The result is 49 bytes long, the sum of all LEN values, so AMB ends exactly at index 48.
		byte data[] = new byte[ENGINE_SPEED_LEN + EEC2_LEN + FMS_LEN + HRLFC_LEN
				+ PTODE_LEN + TC01_LEN +
				VW_LEN + HOURS_LEN + ET1_LEN + LFC_LEN +
				VDHR_LEN + SERV_LEN + CCVS_LEN + DD_LEN +
				LFE_LEN + AMB_LEN];
		
		reverseCopy(data, ENGINE_SPEED_START, ENGINE_SPEED_LOC, ENGINE_SPEED_LEN);
		copy(data, EEC2_START, EEC2_LOC, EEC2_LEN);
		copy(data, FMS_START, FMS_LOC, FMS_LEN);
		
		// Multi-byte values read with reverseCopy are stored little endian in the buffer and come
		// out most significant byte first.
		reverseCopy(data, HRLFC_START, HRLFC_LOC, HRLFC_LEN);	
		copy(data, PTODE_START, PTODE_LOC, PTODE_LEN);
		
		// The first four TC01 bytes are copied as is, the last two are reversed from offset 6,
		// skipping buffer offsets 4 and 5.
		copy(data, TC01_START, TC01_LOC, 4);
		reverseCopy(data, TC01_START + 4, TC01_LOC + 6, 2);
		
		copy(data, VW_START, VW_LOC, 1); //Axle number
		// Weight bytes are reversed, so data[VW_START+1] holds the high byte of the received
		// value.
		reverseCopy(data, VW_START + 1, VW_LOC + 1, 2);	
		
		//Parse axle weights if available
		handleAxleWeight(data);
		
		reverseCopy(data, HOURS_START, HOURS_LOC, HOURS_LEN);	
		copy(data, ET1_START, ET1_LOC, ET1_LEN);
		
		reverseCopy(data, LFC_START, LFC_LOC, LFC_LEN);
		
		reverseCopy(data, VDHR_START, VDHR_LOC, VDHR_LEN);
		
		reverseCopy(data, SERV_START, SERV_LOC, SERV_LEN);
		reverseCopy(data, CCVS_START, CCVS_LOC, 2);
		copy(data, CCVS_START + 2, CCVS_LOC + 2, 1);
		// Buffer offsets 119, 120 and 121 are skipped here.
		copy(data, CCVS_START + 3, CCVS_LOC + 5, 1);
		
		copy(data, DD_START, DD_LOC, DD_LEN); //No reverse copy
		
		//LFE is stored as two separately reversed halves
		reverseCopy(data, LFE_START, LFE_LOC, 2);
		reverseCopy(data, LFE_START + 2, LFE_LOC + 2, 2);
		
		reverseCopy(data, AMB_START, AMB_LOC, AMB_LEN);
		return data;
	}
	
	/**
	 * Returns a copy, so callers cannot change the shared table.
	 */
	public int[] getAxleWeights()
	{
		int[] ret = new int[axleWeights.length];
		System.arraycopy(axleWeights, 0, ret, 0, axleWeights.length);
		return ret;
	}
	
	private void handleAxleWeight(byte data[])
	{
		if (data[VW_START] != -1) //Value 255 means invalid
	    {
	      // With a low nibble of 15 the axle number comes from the high nibble instead, e.g. 0x3F
	      // gives axle 3.
	      int axleNumber = data[VW_START] & 0x0F; //Lower four bits
	      if (axleNumber == 0x0F)
	      {
	        axleNumber = (data[VW_START] >> 4) & 0xF; //Upper four bits
	      }
	      // Guards the 15-slot table; a high nibble of 15 is dropped here.
	      if (axleNumber < axleWeights.length) //Make sure that there is enough space in array
	      {
	        // data[VW_START+1] holds the high byte after the reversal done in getFmsData.
	        axleWeights[axleNumber] = ((data[VW_START+1] & 0xFF) << 8) +
	        		(data[VW_START+2] & 0xFF);
	      }
	    }

	}
	/**
	 * Reverse order of source data bytes when storing to buffer. Some values uses
	 * little endian order.
	 * @param data
	 * @param loc
	 * @param startloc
	 * @param len
	 */
	private void reverseCopy(byte[] data, int loc, int startloc, int len)
	{
		// Index of the last source byte; the loop walks backwards from it.
		int locb = startloc+len-1;
		for (int a = 0; a<len; a++)
		{
			data[loc++] = m_buffer[locb--];
		}
	}
	/**
	 * Simple pick of single byte's or multiple bytes
	 * @param data
	 * @param loc
	 * @param startloc
	 * @param len
	 */
	private void copy(byte[] data, int loc, int startloc, int len)
	{
		System.arraycopy(m_buffer, startloc, data, loc, len);	
	} 
	
}
