/*
 * Sends one status byte, keeps the raw reply, and either reads an enabled bit from it or compares
 * it with a FlagsCommand's data.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;

public final class StatusQueryCommand extends ByteBlock
{		
    private byte[] request = new byte[1];
    
    private byte[] response;
    
    public StatusQueryCommand(int status)
    {
        super(0x0301, 1);
        
        this.request[0] = (byte) status;
        data = null;
    }

    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
    	return request;
    }

    public final void handleResponse(byte[] data) 
    {
       this.response = data;        
    }

    public final boolean isEnabled()
    {
        // Reads the low bit of reply byte 1, so handleResponse must have run first.
        return (0 != (this.response[1] & (byte) 0x01)) ? true : false;     
    }
    
    public final boolean matches(FlagsCommand compared)
    {
    	// True only when the reply equals the other command's data byte for byte.
    	return ByteBlock.equalBytes(compared.getData(), this.response);
    }
}
