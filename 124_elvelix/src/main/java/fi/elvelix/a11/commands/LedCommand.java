/*
 * Keeps a mode for each of four LEDs and encodes only the non-zero ones into the command body,
 * each with on and off times of 500. setLedMode stores a mode, repacks all four modes into one int
 * with a nibble per LED, and clears the inherited data field. buildData reads the current modes
 * each time it runs. Replies are ignored.
 */
package fi.elvelix.a11.commands;

import java.io.ByteArrayOutputStream;

import fi.elvelix.device.control.io.ports.SizedSource;

public final class LedCommand extends LedCommandBase implements SizedSource
{		
    private int led3 = 0;
    private int led0 = 0;
    private int led1 = 0;
    private int led2 = 0;	
    
    private int packedModes; // LED0-LED3 modes, one per nibble from the lowest.
    
    /**
     * No method here changes these times, so each entry sends 500 for both the on time and the off
     * time.
     */
    private int led3OnTime = 500;
    private int led3OffTime = 500;
    
    private int led0OnTime = 500;
    private int led0OffTime = 500;
    
    private int led1OnTime = 500;
    private int led1OffTime = 500;
    
    private int led2OnTime = 500;
    private int led2OffTime = 500;
    
    public LedCommand()
    {
		super(0x0408, 128);
	}
    
	
	/**
     * Build data part of led command.
     */
    protected final byte[] buildData()
    {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	
    	// The body starts with the number of active LEDs and an entry size of 6: wire id, mode,
    	// then the on and off times as two big-endian bytes each.
    	int entries = 0;
    	
    	if(led3 != 0)
    		entries++;
    	
    	if(led0 != 0)
    		entries++;
    	
    	if(led1 != 0)
    		entries++;
    	
    	if(led2 != 0)
    		entries++;
    	
    	out.write(entries);
    	
    	out.write(6);
    	    	    	
		// LED 3 is written first with wire id 1, then LEDs 0, 1 and 2 with ids 2, 3 and 4. For
		// example, only led1 = 2 gives 1, 6, 3, 2, 0x01, 0xF4, 0x01, 0xF4.
		if(led3 != 0)
		{
			out.write(1);			
			out.write(led3);
			
			out.write((byte) (led3OnTime >> 8) & 0x000000FF);
			out.write((byte) led3OnTime);
			out.write((byte) (led3OffTime >> 8) & 0x000000FF);
			out.write((byte) led3OffTime);	
		}
		
		if(led0 != 0)
		{
			out.write(2);			
			out.write(led0);
			
			out.write((byte) (led0OnTime >> 8) & 0x000000FF);
			out.write((byte) led0OnTime);
			out.write((byte) (led0OffTime >> 8) & 0x000000FF);
			out.write((byte) led0OffTime);	
		}
		
		if(led1 != 0)
		{
			out.write(3);			
			out.write(led1);		
			
			out.write((byte) (led1OnTime >> 8) & 0x000000FF);
			out.write((byte) led1OnTime);
			out.write((byte) (led1OffTime >> 8) & 0x000000FF);
			out.write((byte) led1OffTime);	
		}
		
		if(led2 != 0)
		{
			out.write(4);			
			out.write(led2);		
			
			out.write((byte) (led2OnTime >> 8) & 0x000000FF);
			out.write((byte) led2OnTime);
			out.write((byte) (led2OffTime >> 8) & 0x000000FF);
			out.write((byte) led2OffTime);	
		}
		
    	return out.toByteArray();
    }
    
    public final void handleResponse(byte[] data)
    {
    	
    		
    }


	public final void setLedMode(int id, int mode) 
	{
		switch(id)
		{
			case 0: led0 = mode; break;
			case 1: led1 = mode; break;
			case 2: led2 = mode; break;
			case 3: led3 = mode; break;
			// Ids outside 0 to 3 throw, leaving every mode unchanged.
			default: throw new IllegalArgumentException("LED ID " + id); 		
		}
		
		// packedModes is rebuilt from zero, so the &= masks change nothing and each non-zero mode
		// is ORed into its nibble; for example, led0 = 1 and led2 = 3 give 0x0301. A mode above 15
		// reaches into the next nibble.
		packedModes = 0;
		
		if(led0 == 0)
			packedModes &= 0xFFF0;
		else
			packedModes |= led0;
		
		if(led1 == 0)
			packedModes &= 0xFF0F;
		else
			packedModes |= (led1 << 4);
		
		if(led2 == 0)
			packedModes &= 0xF0FF;
		else
			packedModes |= (led2 << 8);
		
		if(led3 == 0)
			packedModes &= 0x0FFF;	
		else
			packedModes |= (led3 << 12);
		
		data = null;
	}


	public final int getLedStatus() 
	{
		// Stays 0 until setLedMode has been called.
		return packedModes;
	}
}
