/*
 * Base for LED commands, with an empty body and no reply handling. The constructor always passes
 * the same code and 128, whatever its arguments are.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;

public class LedCommandBase extends ByteBlock
{    
    public LedCommandBase(int subCode, int flags)
    {
        super(0x0408, 128);
    }

    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected byte[] buildData()
    {    	       
        return EMPTY;
    }
    
    public void handleResponse(byte[] data) 
    {   
    }

    
}
