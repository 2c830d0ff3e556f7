/*
 * Package-private callbacks that receive an HTTP request's line, headers and body as raw bytes.
 */
package fi.elvelix.a11.system.wlan;

/**
 * Interface for IWlanHttpServerRequestHandler
 */
interface IWlanHttpServerRequestHandler
{

	public void handleIncomingData(byte[] data);

	public void handleIncomingRequestLine(byte[] data);

	public void handleIncomingHeader(byte[] data);
}
