/*
 * Sends a two-byte id and flags request, keeps the raw reply, and checks whether that reply equals
 * a frame command's data bytes.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.bluepoint.utils.HexUtils;

public final class ComparisonCommand extends ByteBlock
{
	private byte[] config = new byte[2];	    
	
	private byte[] response;
	
    public ComparisonCommand(int id, int flags)
    {
		super(0x0302, 1);
		
		config[0] = (byte) id;
		config[1] = (byte) flags;
	}
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        // Returns the config array itself, not a copy.
        return config;   
    }

    public final void handleResponse(byte[] data) 
    {
       this.response = data;        
    }
    
    public final boolean matches(CanFrameCommand compared)
    {
    	// Needs handleResponse to have run first; both arrays are logged in hex before they are
    	// compared.
    	System.out.println("Comparing:" + HexUtils.convert(compared.getData()) + "/" + HexUtils.convert(response));
    	
    	return ByteBlock.equalBytes(compared.getData(), response);
    }
}
