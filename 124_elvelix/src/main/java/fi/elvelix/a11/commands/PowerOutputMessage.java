/*
 * Builds a power-output command from a packed state value. setValue splits bits 0-1 into output 1
 * and bits 2-3 into output 2. buildData writes the output-state byte, the number of nonzero
 * outputs and the mode 6. It then writes, for each nonzero output, its number, its value and four
 * spare bytes. setOutputState accepts only 0, 0x80 or 0xc0, and parseResponse ignores the reply.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.a11.device.cop.ByteBlock;
import java.io.ByteArrayOutputStream;

public final class PowerOutputMessage extends ByteBlock implements ByteHolder {

	private int mode = 6;

	private int output1 = 0;

	private int output2 = 0;

	private int spare1 = 0;

	private int spare2 = 0;

	private int spare3 = 0;

	private int spare4 = 0;

	private byte state;


	private int outputState = 0;

	public PowerOutputMessage() {
		super(1026, 128);
	}

	protected final byte[] buildData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.outputState);
		int pinCount = 0;
		if(this.output1 != 0) { pinCount++; }
		if(this.output2 != 0) { pinCount++; }
		out.write(pinCount);
		out.write(this.mode);
		// An output whose value is 0 gets no block at all, so the count written above matches the
		// number of blocks that follow.
		if (this.output1 != 0) {
			out.write(1);
			out.write(this.output1);
			out.write(this.spare1);
			out.write(this.spare1);
			out.write(this.spare1);
			out.write(this.spare1);

		}
		if (this.output2 != 0) {
			out.write(2);
			out.write(this.output2);
			out.write(this.spare2);
			out.write(this.spare2);
			out.write(this.spare2);
			out.write(this.spare2);

		}

		return out.toByteArray();
	}

	public final void parseResponse(byte[] buffer) {
		
	}

	public final void setValue(int state) {
		// Example: setValue(0x09) gives output1 1 and output2 2, so buildData writes count 2 and
		// both blocks. getValue returns the truncated byte, so 0x1FF reads back as -1.
		this.state = (byte)state;
		this.output1 = this.state&0x03;
		this.output2 = (this.state&0x0c)>>2;
	}

	public final byte getValue() {
		return this.state;
	}

	public final void setOutputState(int state) {
		switch (state) {
		case 0:
		case 0x80:
		case 0xc0:
			this.outputState = state;
			break;
		default:
			throw new IllegalArgumentException("PWR OUT STATE");
		}
	}
}
