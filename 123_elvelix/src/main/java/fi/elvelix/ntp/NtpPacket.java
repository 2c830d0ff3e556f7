/*
 * Reads time fields from a byte array relative to offset and keeps a separate int of flags:
 * setFlags owns the low byte, setRequest sets bits 24 and 25, and getFlags returns only the low
 * byte. Seconds and fraction are 4-byte reads at offset+1 and offset+5 scaled down by one million;
 * stratum and flag tests both use the byte at offset+20.
 */
package fi.elvelix.ntp;

import fi.elvelix.cop.model.TimeRecord;
import fi.elvelix.util.ByteUtil;

public final class NtpPacket implements TimeRecord, Timestamp{
	private int flags;
	private byte[] data;
	private int offset;
	
	{
		flags = 0;
	}
	
	public NtpPacket(){
		data = new byte[48];
		offset = 0;
	} 

	public NtpPacket(byte[] buffer, int seek){
		data = buffer;
		offset = 4;
	}
	
	public final double getSeconds(){
		// A raw value of 2500000 yields 2.5.
		return (double)ByteUtil.readInt(4, 1+offset, data, true)/1000000;
	}
	public final double getFraction(){
		return (double)ByteUtil.readInt(4, 5+offset, data, true)/1000000;
	}

	public final void setData(byte[] b, int offset){
		data = b;
		this.offset = offset;
	}

	public final int hashCode(){
		long l;
		return (int)((l = (long)ByteUtil.readInt(4,9+offset,data, false)&4294967295L)+ByteUtil.readInt(2, 17+offset, data, true)+flags+ByteUtil.readInt(2, 15+offset,data, false)+getSeconds()+getFraction()+(ByteUtil.readInt(4,21+offset,data,false)&4294967295L)+(ByteUtil.readInt(4,25+offset,data,false)&4294967295L));
	}

	public final byte getStratum(){
		return data[20+offset];
	}

	public final boolean hasFlag(int f){
		// True only when every bit of f is set, e.g. byte 0x13 with f 0x03.
		if((data[20+offset]&f)==f) return true;
		return false;
	}

	public final void setFlags(int flags){
		this.flags&=~255;
		this.flags |= flags&255;
	}

	public final Timestamp asTimestamp(){
		return this;
	}

	public final int getFlags(){
		return flags&255;
	}
	
	public final void setRequest(boolean received, byte[] b){
		// bit 25 is always set, bit 24 only when received
		if(received)
			flags |= (3 << 24); 
		else
			flags |= (1 << 25);
	}
}
