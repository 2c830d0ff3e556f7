package fi.elvelix.a11.system.wlan.client;

import fi.bluepoint.utils.Hashtable;

import java.util.Vector;

/**
 * Receives the outcome of a request sent through the module manager; the response fields are set
 * on the implementation by the caller of these methods.
 */
public interface IWlanHttpRequestSender {
	public void setData(byte[] data);
	public void setResponseCode(int responseCode);
	public void setResponseMessage(String responseMessage);
	public void setResponseHeaders(Hashtable responseHeaders);
	public void setResponseHeaderKeys(Vector responseHeaderKeys);
}
