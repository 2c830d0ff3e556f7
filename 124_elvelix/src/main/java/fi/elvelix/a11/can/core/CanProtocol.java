/*
 * Collects up to 14 ID elements together with config flags, status frames and a timeout, and
 * serializes them; payloadLength keeps the running total of element bytes so toBytes can size its
 * buffer.
 */
package fi.elvelix.a11.can.core;

import java.util.Enumeration;
import java.util.Vector;

public class CanProtocol
{
	public Vector elements;
	
	public int payloadLength = 0;

	public int version = 1;
	
	public int getVersion()
	{
		return this.version;
	}
	
	/**
	 * Layout is two flag bytes, one element count byte, then each element's bytes in insertion
	 * order; for example, one 10-byte element gives a 13-byte array.
	 */
	public byte[] toBytes()
	{
		// size = flags(2) + ids(1) + sum(idSize elements)
		byte[] data = new byte[3 + this.payloadLength];

		// copy configuration flag bytes
		System.arraycopy(flags.toBytes(), 0, data, 0, 2);
		
		int index = 2;

		// element count to position 3
		data[index++] = (byte)elements.size();
		
		for(Enumeration enumeration = getElements(); enumeration.hasMoreElements();)
		{
			CanMessageElement iface_ = (CanMessageElement)enumeration.nextElement();
			
			// copy element to data array
			System.arraycopy(iface_.getData(), 0, data, index, iface_.getLength());
			
			// advance offset
			index += iface_.getLength();
		}
					
		return data;
	}

	public CanFlags frames[];

	public void setFrames(CanFlags frames[])
	{
		// A null or empty array is ignored and the previous frames stay; only clear resets them to
		// null.
		if(frames!=null && frames.length > 0)
		{
			this.frames = frames;
		}
	}
	
	public CanFlags[] getFrames()
	{
		return this.frames;
	}
	
	public int timeout;

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	public int getTimeout()
	{
		return this.timeout;
	}
	
	public CanConfigFlags flags;

	public void setFlags(CanConfigFlags flags)
	{
		this.flags = flags;
	}
	
	public CanProtocol()
	{
		// default protocol contains no elements
		this.elements = new Vector();

		// default configuration flags
		this.flags = new CanConfigFlags();
	}

	public void addElement(CanMessageElement element)
	{
		// At most 14 elements are kept; a 15th throws IllegalArgumentException and leaves the
		// protocol unchanged.
		if( elements.size() < 14 )
			{				 
			elements.addElement( element);

			this.payloadLength += element.getLength();
			}
		else
			{
				throw new java.lang.IllegalArgumentException("CAN CIF Protocol too many IDs");
			}
	}

	public void clear()
	{
		this.elements.removeAllElements();

		this.payloadLength = 0;

		this.frames = null;
	}

	public Enumeration getElements()
	{
		return elements.elements();
	}
}
