/*
 * Holds a 10-byte payload whose fields the setters edit in place: the id at byte 0, an active bit
 * in byte 1, a big-endian int at bytes 4 to 7 and two flag bits in byte 9. Each setter clears the
 * inherited data field after its change.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;

public final class FlagsCommand extends ByteBlock
{
	private byte[] payload = new byte[10];
	
    public FlagsCommand(int id)
    {
		super(0x0301, 128);	
		
		payload[0] = (byte) id;
		data = null;
	}

	public final void setActive(boolean active) 
	{
		// Bit 0 is cleared first, so a false argument turns the flag off.
		payload[1] &= 0xFFFFFFFE;
		
		if(active)
		{
			payload[1] |= 0x01;
		}
		
		data = null;
	}
	
	public final void setValue(int value) 
	{
		// Big-endian: 0x01020304 fills bytes 4 to 7 with 1, 2, 3, 4.
		payload[4] = (byte) (value >>> 24);
		payload[5] = (byte) (value >> 16);
		payload[6] = (byte) (value >> 8);
		payload[7] = (byte) (value);
		
		data = null;
	}	
	
	public final void setFlagTwo(boolean flag2) 
	{
		// Only bit 1 of byte 9 is touched, leaving the flag-one bit as it was.
		payload[9] &= 0xFFFFFFFD;
		
		if(flag2)
		{
			payload[9] |= 0x02;
		}

		data = null;
	}	
	
	public final void setFlagOne(boolean flag1) 
	{
		payload[9] &= 0xFFFFFFFE;
		
		if(flag1)
		{
			payload[9] |= 0x01;
		}

		data = null;
	}	
	
	    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        // Returns the live array, so later setter calls change it.
        return this.payload;
    }

	public final void handleResponse(byte[] data) {
	}
}
