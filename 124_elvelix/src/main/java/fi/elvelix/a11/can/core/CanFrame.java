/*
 * Read-only view of a decoded frame: channel, payload, optional extra data.
 */
package fi.elvelix.a11.can.core;

public interface CanFrame
{
	int getChannel();

	byte[] getExtraData();

	byte[] getPayload();
}
