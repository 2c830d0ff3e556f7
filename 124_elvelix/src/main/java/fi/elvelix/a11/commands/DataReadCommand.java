/*
 * Asks for data on a port at the protocol's current version and feeds the reply into two objects.
 * Byte 2 of the reply becomes the protocol config's timeout. The transport's own decoder turns the
 * whole reply into frames, which the transport then stores. Both objects are required and checked
 * at construction.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a11.can.core.CanProtocol;
import fi.elvelix.a11.can.core.CanTransport;

public final class DataReadCommand extends ByteBlock
{    
    private int port;
    private CanProtocol config;
    private CanTransport protocolData;

    public DataReadCommand(int port, CanProtocol config, CanTransport protocolData)
    {
        super(0x0306, 1);
        
        this.port = port;
        
        if (config == null)
        {
            throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolConfig");
        }
        
        if (protocolData == null)
        {
            throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolData");
        }
        
        this.config = config;
        this.protocolData = protocolData;
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        byte[] result = new byte[2];
                
        result[0] = (byte) port;
        // The version is read at build time, so a version change made after construction is still
        // sent.
        result[1] = (byte) config.getVersion();
        
        return result;
    }
        
	public final void handleResponse(byte[] data) 
	{
		// Masked so that a byte such as 0xC8 gives 200, not -56.
		int timeout = data[2] & 0x000000FF;

		config.setTimeout(timeout);

		// The decoder receives the full reply, header bytes included.
		protocolData.setFrames(protocolData.getDecoder().decode(data));	
	}

}
