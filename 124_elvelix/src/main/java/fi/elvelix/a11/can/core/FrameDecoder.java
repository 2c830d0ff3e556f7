/*
 * Turns a raw receive buffer into frames; CanFrameDecoder implements it.
 */
package fi.elvelix.a11.can.core;

public interface FrameDecoder
{
	CanFrame[] decode(byte[] buffer);
}
