package fi.elvelix.a11.system.wlan;

import java.io.IOException;

/**
 * Interface for IWlanHttpServer
 */
public interface IWlanHttpServer
{

	/* CONSTANTS */
	//MIME types
	public static final int CONTENT_TYPE_APPLICATION_XML = 0;
	/**
	 * The content type codes are plain indices starting at 0.
	 */
	public static final int CONTENT_TYPE_APPLICATION_JSON = 1;
	public static final int CONTENT_TYPE_APPLICATION_HTML = 2;
	public static final int CONTENT_TYPE_IMG_GIF = 3;
	public static final int CONTENT_TYPE_APPLICATION_OCTET_STREAM = 4;

	/**
	 * Set IWlanHttpRequestListener. Method stopServer has to be called for unregister IWlanHttpRequestListener
	 */
	public void setWlanHttpRequestListener(IWlanHttpRequestListener requestListener);

	/**
	 * Remove IWlanHttpRequestListener. Server is stopped by this.
	 */
	public void removeWlanHttpRequestListener();

	/**
	 * @return true if server is running.
	 */
	public boolean isRunning();

	/**
	 * Stops simple HTTP server.
	 */
	public void stopServer();

	/**
	 * Starts the server, which receives and handles HTTP requests.
	 * 
	 * @param connectionType
	 *            The Inet protocol to be used for host domain lookup
	 * @param hostName
	 *            The destination host domain or IP address
	 * @param port
	 *            The destination port
	 * @param cid
	 *            The requested connection id
	 */
	public void startServer(String connectionType, String hostName, String port, int cid) throws IOException;

}
