/*
 * Stores a status reply and reads fields out of it on demand. The reply has a ready bit in byte 0
 * and a length at byte 1, followed by that many flag bytes. After them comes a counted table of
 * id/value entries, then a second counted table of fields. Every getter needs handleResponse to
 * have run. getRawBytes combines the ready bit, the flags and the first two fields into a six-byte
 * array.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.a11.device.cop.ByteBlock;

public final class OutputStatusCommand  extends ByteBlock implements StatusReader
{
    private byte[] response;
    private byte[] outputBytes = new byte[6];

    public OutputStatusCommand()
    {
		super(0x0403, 1);
	}
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        return EMPTY;        
    }
    
    public final void handleResponse(byte[] data)
    {
       this.response = data;        
    }
    
    public final int getIndexedValue(int id)
    {    	   	
    	// Skips the flag bytes; for example, length 3 puts the table header at byte 5, with the
    	// entry count there and the entry size at byte 6.
    	int offset = response[1] + 2;
    	
    	int step = response[offset + 1];
    	int count = response[offset];
    	
    	offset += 2;    	
    	    	
    	for(int i = offset; i < response.length && count-- > 0; i+= step)
    	{
    		// Entry ids are one-based, so id 0 matches a stored 1. The method returns 0 when no
    		// entry matches before the count runs out.
    		if((id + 1) == (response[i] & 0x000000FF))
    		{
    			return response[i + 1] & 0x000000FF;    			    			
    		}
    	}
    	
    	return 0;
    }
    
    public final int getLength()
    {
    	return response[1] & 0x000000FF;
    }
    
    public final int getFieldValue(int index)
    {
    	try
    	{
	        // Rejects indexes at or beyond the field count stored at the second table's first
	        // byte. If computeOffset returned -1, this read throws and the catch returns 0.
	        if(index >= response[computeOffset()] || index < 0)
	        {
	        	System.out.println("Invalid output: " + index);
	        	
	        	return 0;
	        }
	        
	        int offset = computeOffset(); 
	        
	    	// Fields start 3 bytes past the count byte and are spaced by the size byte at
	    	// offset+1.
	    	return response[offset + 3 + (index * response[offset + 1])];
	    }
	    catch(ArrayIndexOutOfBoundsException ex)
	    {
	    	System.out.println("Output index not found: " + ex);
	        
	        return 0;
	    }    	    	
    }
    
    private int computeOffset()
    {
    	try
    	{        
	        int offset = getLength() + 2;    	
	    	// Steps past the first table's 2-byte header and its count×size entries, plus one
	    	// byte; for example, length 3, count 2 and size 2 give 5 + 2 + 4 + 1 = 12.
	    	offset += (2 + (response[offset] * response[offset + 1])) + 1;
	    	
	    	return offset;
	    }
	    catch(ArrayIndexOutOfBoundsException ex)
	    {
	    	System.out.println("Output index not found: " + ex);
	        
	        return -1;
	    }
    }
    
    public final boolean isFlagSet(int flag)
    {
    	// Flag bytes start at reply byte 2, and only bit 0 of each counts.
    	if(flag < getLength() && flag >= 0)
    	{
    		return (0 != (this.response[flag + 2] & (byte) 0x01)) ? true : false;
    	}
    	else
    	{
    		System.out.println("invalid input, " + flag);
    		
    		return false;
    	}
    }

    public final boolean isReady()
    {
        return (0 != (this.response[0] & (byte) 0x01)) ? true : false;         
    }

    /**
     * The same 6-byte array is reused; bytes 0 and 5 are rebuilt on each call.
     */
    public final byte[] getRawBytes()
    {    	
		outputBytes[0] = (byte) ((response[0] & 0x01) == 0x01 ? 0x80 : 0x00);
		outputBytes[5] = 0;

		// Flags 0 to 5 go into bits 0 to 5 of byte 0, alongside the ready bit at 0x80; flags from
		// 6 upward go into byte 5, starting at bit 0.
		for(int input = 0, max = getLength(); input < max; input++)
        {
        	if(isFlagSet(input))
        	{
        		if(input >= 6)
        		{
        			outputBytes[5] |= (1 << (input - 6));
        		}
        		else
        		{
        			outputBytes[0] |= (1 << input);
        		}
        	}
        }
		
		// Byte 1 takes the low two bits of field 0, plus those of field 1 shifted left by 2; for
		// example, fields 1 and 3 give 0x0D. Bytes 2 to 4 are never written and stay 0.
		outputBytes[1] = (byte) ((getFieldValue(0) & 0x00000003) | (getFieldValue(1) & 0x00000003) << 2);
		
    	return outputBytes;
    }
}
