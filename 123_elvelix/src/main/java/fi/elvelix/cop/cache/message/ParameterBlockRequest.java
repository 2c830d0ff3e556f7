/*
 * Collects two-byte parameter blocks and serializes them behind a six-byte header. The header
 * holds two zero bytes, the type, the subtype, the block count and a block length of 2. Every
 * setPulseMode call appends another block, and nothing in this class removes blocks. As a result,
 * buildPayload's output grows with each call.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.StateWriter;
import fi.elvelix.cop.cache.CopMessage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ParameterBlockRequest extends CopMessage implements StateWriter {

	private int counter = 0;
	private int type = 0;
	private int subtype = 0;
	private Vector blocks = new Vector();

	public ParameterBlockRequest() {
		super(1030, 128);
	}

	public final void setPulseMode(int address, int length) {
		byte[] block = new byte[2];
		int i = 0;
		
		// Only the low byte of length is kept: address 3, length 0x0105 gives block {3, 0x05}.
		block[i++] = (byte) address;
		
		while (i < block.length) {
			block[i] = (byte) (length >> 8 * (i - 1));
			i++;
		}
		blocks.addElement(block);
	}

    public final void setRefLevel(final int type)
    {
        this.type = type;
    }
    public final void setHysteresis(final int subtype)
    {
        this.subtype = subtype;
    }

    protected final byte[] buildPayload()
    {
        final ByteArrayOutputStream barray = new ByteArrayOutputStream();

        barray.write(0);
        barray.write(0);
        // Parameter block type
        barray.write((byte)type);
        // Parameter block subtype
        barray.write((byte)subtype);
        // Block count
        barray.write(blocks.size());
        barray.write(2);

        for (final Enumeration block = blocks.elements(); block.hasMoreElements();)
        {
            try {
				// OutputStream.write(byte[]) declares IOException, which forces the catch even
				// though an in-memory stream does not fail here.
				barray.write((byte[])block.nextElement());
			} catch (IOException e) {
				e.printStackTrace();
			}        	
        }
        
        return barray.toByteArray();
    }

	public final void parseResponse(byte[] data) {
		// Always empty
		
	}
}
