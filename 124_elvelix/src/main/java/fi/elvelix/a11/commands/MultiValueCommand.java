package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.gpio.FrameData;

public final class MultiValueCommand extends ByteBlock
{
    private int count = 5;
    private int[] resets = new int[count];
    private byte[] response;
	
    private FrameData[] entries = new FrameData[count];

    public MultiValueCommand(int adCount)
    {
		super(0x0405, 1); 
		
		for(int i = 0; i < entries.length; i++)
			entries[i] = new FrameData();
    }

    public final FrameData[] getAdInputs()
    {    	
    	// Response layout: byte 0 number of entries, byte 1 entry size, entries from byte 2; the
    	// first entry byte is the channel.
    	int availableResponses = response[0] & 0x000000FF;
    	
    	byte responseSize = response[1];
    	byte[] d = new byte[responseSize];
		
    	// The bound is count * responseSize measured from index 0, not from 2, so with a full
    	// response the last entry may be skipped.
    	for(int i = 2, e = 0; i < (count * responseSize) && e < availableResponses; i+=responseSize, e++)
		{
			entries[e] = new FrameData();
			
			System.arraycopy(response, i, d, 0, d.length);
			
			// Channel 0 on the wire is stored as 0x0A; updateAdInput maps 0x0A back to 0.
			if(d[0] == 0)
			d[0] = 0x0A;
			
			// Parsing starts after the channel byte.
			entries[e].parse(d, 1);
			entries[e].setAdChannel(d[0]);
			
		}		
    	
		return entries;	
    }
    
    public final void updateAdInput(FrameData[] entries)
    {    		
		for(int i = 0; i < entries.length; i++)
        {
    		int channel = entries[i].getAdChannel();
    		
    		if(channel == 0x0A)
    			channel = 0x00;
    		
    		byte responseSize = response[1];
	
	    	byte[] entry = new byte[responseSize];
	    	
			// Looks up the entry whose channel byte matches among the entries the response holds;
			// if none matches, entry stays all zero and is still parsed.
			for(int e = 2, n = 0; e < (count * responseSize) && n < (response[0] & 0x000000FF); e+=responseSize, n++)
				if(response[e] == channel)
				{
					System.arraycopy(response, e, entry, 0, entry.length);
	
					break;
				}
			
			entries[i].parse(entry, 1);
    	}
    }
    
    public final void setResets(int[] resets)
    {
    	this.resets = resets;
    }

    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
    	// Always sends exactly count (5) bytes, so resets must hold at least five items; each is
    	// truncated to a byte.
    	byte[] result = new byte[count];
    	
    	for(int i = 0; i < count; i++)
    	{
    		result[i] = (byte) resets[i];
    	}
    	
    	return result;
    }

	public final void handleResponse(byte[] response) {
		this.response = response;
	}	
}
