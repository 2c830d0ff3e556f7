/*
 * Wraps a protocol object's bytes in a frame command. The body is the frame type, the protocol
 * version captured at construction, a two-byte big-endian length and then the payload. Replies are
 * ignored.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a11.can.core.CanProtocol;

public final class CanFrameCommand extends ByteBlock
{    
    private int frameType;
    private int protocolMode = 0;
    private CanProtocol source;

    public CanFrameCommand(int frameType, CanProtocol source)
    {
        super(0x0302, 128);
        
        this.frameType = frameType;
        // The version is read once here, so later version changes on source never reach
        // protocolMode; toBytes, in contrast, is called afresh on each build.
        this.protocolMode = source.getVersion();
        this.source = source;
        data = null;
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {    	
        byte[] data = source.toBytes();
        
        byte[] result = new byte[4 + data.length];
                
        result[0] = (byte) frameType;
        result[1] = (byte) protocolMode;
        // The length goes high byte first; for example, a 300-byte payload gives 0x01, 0x2C.
        result[2] = (byte) (data.length >> 8);
        result[3] = (byte) data.length;
        
        System.arraycopy(data, 0, result, 4, data.length);
        
        return result;
    }
        
	public final void handleResponse(byte[] data) 
	{
	}

}
