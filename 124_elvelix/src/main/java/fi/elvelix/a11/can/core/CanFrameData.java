/*
 * Frame holder whose package-private fields CanFrameDecoder fills; extraData stays null when a
 * frame has none.
 */
package fi.elvelix.a11.can.core;

public final class CanFrameData implements CanFrame
{
	int channel;
	
	byte[] payload;
	byte[] extraData;

	public int getChannel()
	{
		return channel;
	}

	public byte[] getExtraData()
	{
		return extraData;
	}

	public byte[] getPayload()
	{
		return payload;
	}
}
