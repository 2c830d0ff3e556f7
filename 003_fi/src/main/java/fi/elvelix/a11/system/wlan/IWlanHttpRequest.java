/*
 * Read-only view of one received HTTP request: method code, URL, body bytes, parameters and
 * headers.
 */
package fi.elvelix.a11.system.wlan;

import java.util.Vector;

/**
 * Interface for IWlanHttpRequest
 */
public interface IWlanHttpRequest
{
	public int getRequestMethod();

	public String getUrl();

	public byte[] getData();

	public Vector getParameters();

	public Vector getHeaders();
}
