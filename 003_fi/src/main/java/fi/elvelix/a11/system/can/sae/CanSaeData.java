/*
 * Holds one SAE CAN message for the port layer. setMessage records the identifier and extended
 * flag and takes at most 1536 payload bytes. getWriteSettings packs the identifier and flags into
 * a header, and parsed read results are stored and returned through a parser shared by all
 * instances.
 */
package fi.elvelix.a11.system.can.sae;

import fi.elvelix.a11.system.can.CanDataParser;
import fi.elvelix.a11.system.can.ICanDataParser;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.cif.CanCifData;

/**
 * CAN data object for SAE messages.
 *
 */
public class CanSaeData extends
		CanCifData 
{
	protected final int MAX_DATA_LENGTH = 1536; 
	private static CanDataParser m_parser = new CanDataParser();
	private byte[] m_data;
	private ICanDataRecord[] m_dataRecords;
	private int	m_datalen;
	private boolean m_moreData;
	
	public CanSaeData() 
	{
	}


	public int getMaxDataLength() 
	{
		return MAX_DATA_LENGTH;
	}


	public int setMessage(boolean extended, int messageId, byte[] data, int offset) 
	{
		m_extended = extended;
		m_id = messageId;
		return setData(data, offset);
	}


	protected int setData(byte[] data, int offset) 
	{
		// Example: 2000 bytes from offset 0 gives 1536. Those bytes are copied and m_moreData is
		// set because 1536 < 2000; the returned length lets a caller resume at offset plus that
		// value.
		m_datalen = Math.min(MAX_DATA_LENGTH, (data.length - offset));
		m_moreData = false;
		if((offset == 0) && (data.length < MAX_DATA_LENGTH)) 
		{
			// The caller's array is kept as is, so later changes to it alter this message.
			m_data = data;
		}
		else 
		{
			m_data = new byte[m_datalen];
			System.arraycopy(data, offset, m_data, 0, m_data.length);
			if((offset + m_datalen) < data.length) 
			{
				m_moreData = true;
			}
		}
		
		return m_data.length;
	}


	public byte[] getWriteData() 
	{
		return m_data;
	}


	public ICanDataParser getDataParser() 
	{
		return m_parser;
	}


	public byte[] getReadSettings() 
	{
		return null;
	}


	public byte[] getWriteSettings() 
	{
	    byte[] data = new byte[5];
	    
	    data[0] = (byte)(0xff & (m_id >> 24));
	    data[1] = (byte)(0xff & (m_id >> 16));
	    data[2] = (byte)(0xff & (m_id >> 8));
	    data[3] = (byte)(0xff & m_id);
	    // Flag bits are 0x2 for extended, 0x4 for clear and 0x8 for more data; an extended frame
	    // with more data gives 0x0A.
	    data[4] = (byte)((m_extended ? 0x2 : 0) | (m_clear ? 0x4 : 0) | (m_moreData ? 0x8 : 0));
	    
	    return data;
	}


	@Override
	public void setParsedData(ICanDataRecord[] records) 
	{
		m_dataRecords = records;
	}


	public ICanDataRecord[] getParsedData() 
	{
		return m_dataRecords;
	}


	@Override
	public int getProtocol() 
	{
		return 3;
	}


}
