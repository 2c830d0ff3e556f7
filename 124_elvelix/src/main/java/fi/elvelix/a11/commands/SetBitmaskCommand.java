/*
 * Writes up to four bit states, one per numbered entry, as the write form of the bitmask command.
 * setLevel splits the low four bits of an int into the states. Until setLevel is called, every
 * state is -1 and no entry is sent.
 */
package fi.elvelix.a11.commands;

import java.io.ByteArrayOutputStream;

import fi.elvelix.device.control.io.ports.LevelWriter;

public final class SetBitmaskCommand extends BitmaskCommand implements LevelWriter
{
    private int[] bitStates = new int[] { -1, -1, -1, -1 };
    
    public SetBitmaskCommand()
    {
        super(0x0404, 128);
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // Two leading zero bytes, then the entry count and an entry size of 2.
        out.write(0x00);
        out.write(0x00);
        
        int count = 0;
        
        for(int i = 0; i < bitStates.length; i++)
        {
        	if(bitStates[i] != -1)
        		count++;        	
        }
        
        out.write(count);
        
        // Entry length.
        //
        out.write(2);
        
        for(int i = 0; i < bitStates.length; i++)
        {
        	if(bitStates[i] != -1)
        	{        		
        		// Entries are numbered from 1; for example, setLevel(5) sends 0, 0, 4, 2, then 1,
        		// 1, 2, 0, 3, 1, 4, 0.
        		out.write(1 + i);        		
        		out.write(bitStates[i]);
        	}        	
        }
        
        return out.toByteArray();
    }

    public final void setLevel(int value)
    {
		for(int i = 0; i < bitStates.length; i++)
		{
		    bitStates[i] = (value >> i) & 0x01;
		}
    }

}
