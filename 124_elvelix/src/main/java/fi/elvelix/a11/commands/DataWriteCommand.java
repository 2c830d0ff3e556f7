/*
 * Builds a write request from a transport's receive and transmit buffers. The body is the code and
 * protocol version, a one-byte rx length and the rx bytes, then a two-byte big-endian tx length
 * and the tx bytes. Replies are ignored.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a11.can.core.CanProtocol;
import fi.elvelix.a11.can.core.CanTransport;

public final class DataWriteCommand extends ByteBlock
{    
    private int code;
    private CanProtocol config;
    private CanTransport data4;

    public DataWriteCommand(int code, CanProtocol config, CanTransport data4)
    {
        super(0x0305, 128);
        
        this.code = code;        
        
        this.config = config;
        this.data4 = data4;        
        data = null;
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
    	byte[] rx = data4.getRxBuffer();
    	
    	// A null buffer is sent as length zero with no bytes.
    	if(rx == null)
    		rx = new byte[0];
    	
    	byte[] tx = data4.getTxBuffer();
    	
    	if(tx == null)
    		tx = new byte[0];
    	
        // Example: an rx buffer of 2 bytes and a tx buffer of 3 give 10 bytes: code, version, 2,
        // rx[0], rx[1], 0, 3, then the three tx bytes.
        byte[] result = new byte[5 + tx.length + rx.length];

        result[0] = (byte) code;
        result[1] = (byte) config.getVersion();

        // The rx length must fit in one byte; the cast keeps only its low 8 bits.
        result[2] = (byte) rx.length;
        
        result[3 + rx.length] = (byte) (tx.length >> 8);        
        result[4 + rx.length] = (byte) tx.length;
        
        System.arraycopy(rx, 0, result, 3, rx.length);
        System.arraycopy(tx, 0, result, 5 + rx.length, tx.length);
                
        return result;
    }
        
	public final void handleResponse(byte[] data)
	{
	}

}
