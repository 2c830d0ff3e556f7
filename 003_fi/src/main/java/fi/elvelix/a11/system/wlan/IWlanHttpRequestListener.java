package fi.elvelix.a11.system.wlan;

/**
 * Interface for handling incoming requests from the connection established by IWlanHttpServer
 */
public interface IWlanHttpRequestListener
{

	/**
	 * Processes incoming requests from the connection established by IWlanHttpServer
	 * 
	 * @param request
	 *            The IWlanHttpRequest received
	 * @return The WlanHttpResponse to the request. Can be null
	 */
	public WlanHttpResponse handleHttpRequest(IWlanHttpRequest request);

}
