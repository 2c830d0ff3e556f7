/*
 * Stores a response's body, status, message and headers on the request sender.
 */
package fi.elvelix.a11.system.wlan.client;

import fi.calnovan.collect.IntObjectMap;

import java.util.Vector;

public interface IWlanHttpRequestSender {
	public void setData(byte[] data);
	public void setResponseCode(int responseCode);
	public void setResponseMessage(String responseMessage);
	/**
	 * WlanHttpConnection reads this map by the header name's hashCode().
	 */
	public void setResponseHeaders(IntObjectMap responseHeaders);
	public void setResponseHeaderKeys(Vector responseHeaderKeys);
}
