/*
 * Builds or parses an ID block laid out as a port byte, an ID count and four big-endian bytes per
 * ID, and caches the hash of its hex text, which hashCode and equals both use.
 */
package fi.elvelix.a11.can.core;

import fi.bluepoint.utils.HexUtils;

public final class CanMessageElementImpl implements CanMessageElement
{
	private int hash;
	
	private byte[] data;
	
	public final void setIds(int firstId, int secondId)
	{
		int[] ids = {0, 0};
		
		// CANCtrl
		byte[] data = new byte[2 + (4*2)];
		
		// CAN port
		data[0] = 0x01;
		
		// ID count
		data[1] = 0x02;
		
		int index = 2;
	
		// append each id as four bytes
		for(int id : ids)
		{
			// convert message id to byte array
			data[index++] = (byte)(((long)id & 0xFFFFFFFFL) >> 24 & 0xFF);
			data[index++] = (byte)(id >> 16);
			data[index++] = (byte)(id >> 8);
			data[index++] = (byte)(id);
		}

		this.data = data;
		this.hash = HexUtils.convert(this.data).hashCode();
	}
	
	public final int parse(int sessionPort, byte[] buf)
	{
		int idCount = buf[sessionPort + 1];
		
		// sessionPort is the block's start offset; for example, start 0 with count 2 gives 2+8=10,
		// which is accepted only if buf holds 10 bytes, otherwise -1 is returned and data is
		// unchanged.
		int nextOffset = (sessionPort + 2) + 4*idCount;
		
		if(nextOffset <= buf.length && nextOffset >= 3)
		{		
			byte[] data = new byte[2 + (idCount *4)];
						
			System.arraycopy(buf, sessionPort, data, 0, data.length);
			
			this.data = data;
			this.hash = HexUtils.convert(this.data).hashCode();
			
			return nextOffset;
		}
		return -1;
	}
	

	public final byte[] getData()
	{							
		return this.data;
	}
	
	public final int getLength()
	{
		// Data is still null until setIds or a successful parse, so this reports zero.
		return this.data == null ? 0 : this.data.length;
	}
	
	public final int hashCode()
	{
		return this.hash;
	}
	
	public final boolean equals(Object other)
	{
		if( this.hash == other.hashCode() )
		{
			return true;
		}
		return false;
	}

}
