/*
 * Sends an empty body, logs each reply in hex and keeps it for getStatus.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.bluepoint.utils.HexUtils;

public final class StatusResponse  extends ByteBlock 
{		
    /**
     * Before any reply arrives, this zeroed array makes getStatus return 0.
     */
    private byte[] response = new byte[4];
        
    public StatusResponse()
    {
        super(0x0702, 1);		
    }

    public final int getStatus()
    {
    	// Byte 2 is read as a signed value, so 0xFF reads as -1.
    	return this.response[2];
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
    	return new byte[0];
    }

    // --------------------------------------------------------------
    /**
     * Store the response.
     */
    public final void handleResponse(byte[] data)
    {
        System.out.println("parseResponse: " + HexUtils.convert(data));
        
        this.response = data;
    }	

}
