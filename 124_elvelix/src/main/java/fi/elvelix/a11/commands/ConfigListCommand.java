/*
 * Requests a list of configuration entries, optionally for one data port, and parses the reply
 * into CanFlags entries. Each entry takes its flags from byte 2 of its record. When a protocol
 * object was given, the first entry's flags become its timeout and all entries become its frames.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a11.can.core.CanFlags;
import fi.elvelix.a11.can.core.CanProtocol;

public final class ConfigListCommand extends ByteBlock
{
	private CanProtocol config;	
	
	private byte[] header = new byte[2];
	
	private int count;
	
	private CanFlags[] entries;

    public ConfigListCommand(int dataPort, CanProtocol config)
    {
        super(0x0304, 1);
        
        // With a port of zero or below, the request body is empty and config's version is not
        // read.
        if(dataPort > 0)
        {
	        this.header[0] = (byte) dataPort;
	        this.header[1] = (byte) config.getVersion();
        }
        else
        	header = ByteBlock.EMPTY;
        
        this.config = config;
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {    	
        return header;        
    }
    
    public final void handleResponse(byte[] data)
    {
    	// Byte 0 is the entry count, read unsigned, so it can be up to 255.
    	count = data[0] & 0x000000FF;
		
    	entries = new CanFlags[count];
    	
    	if(count > 0)
    	{
        	// Each record is an 8-byte header plus a tail whose length sits at header byte 7; for
        	// example, a record at offset 1 with a tail of 3 puts the next record at 12.
        	int offset = 1;
        	
        	// Runs until the entries reach the end of the data.
    		for(int entry = 0; ; entry++)
    		{
    			CanFlags ce = new CanFlags();
    			
    			ce.flags = data[offset + 2] & 0x000000FF;
    			
    			int size = data[offset + 7] & 0x000000FF;
    			    			
    			if(size > 0)
    			{
        	    	byte[] configPartTwo = new byte[size];
    		        
    		    	System.arraycopy(data, offset + 8, configPartTwo, 0, configPartTwo.length);    			
    			}
    			
				entries[entry] = ce;
				
				// The loop ends only when offset reaches the end of the data, so the data must
				// hold no more records than count.
				offset = offset + 8 + (data[offset + 7] & 0x000000FF);		
				
				if(offset >= data.length)
				{
					offset = -1;
				}
				
				if(offset < 0)
				{
					break;
				}
	    	}
    		
    		// entries[0] exists here because count > 0 was checked above.
    		if(config != null)
    		{
    			config.setTimeout((entries[0]).flags);
    			config.setFrames(entries);    			
    		}
    	}   	
    }
}
