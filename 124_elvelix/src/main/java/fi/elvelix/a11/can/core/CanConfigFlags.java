/*
 * Mutable set of CAN interface option flags that toBytes packs into the two flag bytes
 * CanProtocol.toBytes writes at the start of its buffer; autoRetry starts true and the other flags
 * start false.
 */
package fi.elvelix.a11.can.core;

public class CanConfigFlags
{
	public boolean autoShutdown;
	
	public boolean noAck;
	
	public boolean listenOnly;

	public boolean autoRetry = true;

	public boolean dualPort;

	public void setAutoShutdown(boolean autoShutdown)
	{
		this.autoShutdown = autoShutdown;
	}
	
	public boolean isAutoShutdown()
	{
		return this.autoShutdown;
	}
	
	/**
	 * Encodes the flags into two bytes, flag bits in the second byte
	 */
	public byte[] toBytes()
	{
		// Byte 0 is never set, so with default flags (only autoRetry) the result is {0x00, 0x08}.
		byte[] data = new byte[2];		

		data[1]|= (this.listenOnly ? 0x10 : 0);
		data[1]|= (this.autoRetry ? 0x08 : 0);
		data[1]|= (this.dualPort ? 0x04 : 0);
		data[1]|= (this.noAck ? 0x02 : 0);
		data[1]|= (this.autoShutdown ? 0x01 : 0);
		
		return data;
	}
	
	/**
	 * Type codes 0 to 4 select autoShutdown, listenOnly, dualPort, noAck and autoRetry; only value
	 * 1 sets the flag, any other value clears it, and an unknown type changes nothing.
	 */
	public void setFlag(int type, int value)
	{
		switch(type)
		{
			case 0:
			{
				this.autoShutdown = (value==1);
			}
			break;
			
			case 1:
			{
				this.listenOnly = (value==1);
			}
			break;
			
			case 2:
			{
				this.dualPort = (value==1);
			}
			break;
			
			case 3:
			{
				this.noAck = (value==1);
			}
			break;
			
			case 4:
			{
				this.autoRetry = (value==1); 
			}
			break;
		}
	}
	
	public void enableNoAck(boolean v)
	{
			this.noAck = true;
	}
	
	public void enableAutoRetry(boolean v)
	{
			this.autoRetry = true;
	}
	
	public void disableListenOnly(boolean v)
	{
			this.listenOnly = false;
	}
}
