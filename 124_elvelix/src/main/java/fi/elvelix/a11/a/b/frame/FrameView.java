/*
 * Reads a code and a length-prefixed extra-data slice out of a wrapped CAN frame's payload.
 */
package fi.elvelix.a11.a.b.frame;

import fi.elvelix.a11.can.core.CanFrame;

/**
 * Wraps a CAN frame and decodes its code and extra data from the payload header.
 */
public final class FrameView implements CanFrame {
	private CanFrame source;
	public void setSource(CanFrame source) {this.source = source;}

	public int getCode() {
		byte[] data = source.getPayload();
		return ((data[0]&0xFF)<<24)+((data[1]&0xFF)<<16)+((data[2]&0xFF)<<8)+ (data[3]&0xFF);
	}

	public byte[] getExtraData() {
		byte[] data = source.getPayload();
		// Length is big-endian bytes 5 and 6 when the channel is above 1 and the payload exceeds
		// five bytes, else byte 5 alone; e.g. 0x01, 0x02 gives 258.
		byte[] extra = new byte[source.getChannel()>1&&data.length>5 ?
				((data[5]&0xFF)<<8)+(data[6]&0xFF) : (data[5]&0xFF)];
		System.arraycopy(source.getExtraData(),0,extra,0,extra.length);
		return extra;
	}

	public byte[] getPayload() {
		return source.getPayload();
	}

	public int getChannel() {
		return source.getChannel();
	}
}
