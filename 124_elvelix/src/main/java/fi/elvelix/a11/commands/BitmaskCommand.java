/*
 * Reads a table of numbered bit states from a reply and packs the low bit of each state into an
 * int. handleResponse must run before getCount, because getCount reads the table it fills.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.CountReader;
import fi.elvelix.a11.device.cop.ByteBlock;

public class BitmaskCommand extends ByteBlock implements CountReader
{
    private int[] bits;
    
    public BitmaskCommand()
    {
        super(0x0404, 1);
    }
    
    protected BitmaskCommand(int subCode, int flags)
    {
        super(0x0404, 128);
    }

    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected byte[] buildData()
    {
    	return EMPTY;
    }

    // --------------------------------------------------------------
    /**
     * Parse response into the bit table.
     */
    public final void handleResponse(byte[] data)
    {
		// Reply layout: byte 2 holds the entry count, byte 3 the entry size, and entries start at
		// byte 4; each entry's first byte is a one-based id and its second byte is the state.
		int count = data[2];
		
		int pos = (data[3] * count) + 4;
		
		bits = new int[count];
		
		// Example: with count 2 and size 2, pos is 8, so entries are read at offsets 4 and 6.
		for(int i = 4; i < pos; i+= data[3])
		{
			int id = data[i];
			bits[id - 1] = data[i+1] & 0x000000FF;
		}
    }

    public final int getCount()
    {
	
		int value = 0;
	
		for(int i = 0; i < bits.length; i++)
		{
		    // Bit i of the result is the low bit of entry i+1's state; for example, states {1,0,1}
		    // give 0b101 = 5.
		    value |= ((bits[i] & 0x01) << i);
		}
		
		return value;
    }
}
