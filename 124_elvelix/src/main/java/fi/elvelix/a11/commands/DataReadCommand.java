package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a11.can.core.CanProtocol;
import fi.elvelix.a11.can.core.CanTransport;

public final class DataReadCommand extends ByteBlock
{    
    private int code;
    private CanProtocol config;
    private CanTransport data3;

    public DataReadCommand(int code, CanProtocol config, CanTransport data3)
    {
        super(0x0306, 1);
        
        this.code = code;
        
        // Both collaborators are required because handleResponse writes into them.
        if (config == null)
        {
            throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolConfig");
        }
        
        if (data3 == null)
        {
            throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolData");
        }
        
        this.config = config;
        this.data3 = data3;
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        byte[] result = new byte[2];
                
        result[0] = (byte) code;
        result[1] = (byte) config.getVersion();
        
        return result;
    }
        
	public final void handleResponse(byte[] data) 
	{
		// Byte 2 of the response is read as an unsigned timeout, 0 to 255.
		int timeout = data[2] & 0x000000FF;

		config.setTimeout(timeout);

		// The whole response, header bytes included, is passed to the transport's decoder.
		data3.setFrames(data3.getDecoder().decode(data));	
	}

}
