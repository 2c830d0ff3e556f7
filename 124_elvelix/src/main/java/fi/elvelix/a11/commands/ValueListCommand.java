/*
 * Keeps a reply with a count at byte 4, followed by that many two-byte big-endian values, and
 * reads the values and a trailing flag from it.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;

public final class ValueListCommand extends ByteBlock
{    
	private byte[] response;
	
	private int length;
	
	public ValueListCommand()
    {
        super(0x0102, 1);				
    }
     
    public final void handleResponse(byte[] data)
    {    	  
       this.response = data;
       
       try
       {  
		   // length is the offset just past the values; for example, a count of 3 gives 11.
		   length = 5 + ((response[4] & 0x000000FF) << 1);	
       }
       catch(Exception e)
       {
    	   e.printStackTrace();
       }
     }     
       
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
    	return EMPTY;
    }      

    public final int getCount()
    {
    	return response[4] & 0x000000FF;      
    }
    
    public final boolean hasFlag()
    {
    	return (response[length + 15] & 0x01) != 0;
    }
    
    public final int getValue(int index)
    {
    	// Indexes at or beyond the count return 0.
    	if(index >= getCount()) return 0;
    	
    	// Value i starts at byte 5 + 2i; for example, bytes 0x01, 0x2C give 300.
    	int offset = 5 + (index << 1);
    	
        return ((response[offset] & 0x000000FF) << 8)
        + (response[offset + 1] & 0x000000FF);
    }

}
