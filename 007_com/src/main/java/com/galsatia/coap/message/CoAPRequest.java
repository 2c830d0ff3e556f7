package com.galsatia.coap.message;

/**
 * CoAP request interface.
 */
public interface CoAPRequest extends Message
{

	/**
	 * Get the code of CoAP method. Once a request instance is created, its code
	 * is invariable so that the code can not be reset.
	 * 
	 * @return CoAP method code
	 */
	public int getMethod();

	/**
	 * Get CoAP <b>URI</b> contained in request. The <b>URI</b> is composed
	 * with URI paths, URI queries. However, CoAP protocol does not essentially
	 * own the same structure of HTTP url. Refer CoAP draft section 8.1 for
	 * detail about CoAP <b>URI</b>.
	 * 
	 * @return CoAP <b>URI</b> contained in request
	 */
	public String getURI();
	
	/**
	 * Set CoAP <b>URI</b> string. Try to define a absolute URI by using symbol
	 * slash (/) as the first character of <code>uri</code>.
	 * 
	 * @param uri
	 *            a CoAP <b>URI</b> string
	 */
	public void setURI( String uri );
	
	/**
	 * Get CoAP <b>Path</b> contained in request. The <b>URI</b> is composed
	 * with URI paths, URI queries. However, CoAP protocol does not essentially
	 * own the same structure of HTTP url. Refer CoAP draft section 8.1 for
	 * detail about CoAP <b>URI</b>.
	 * 
	 * @return CoAP <b>Path</b> contained in request
	 */
	public String getURIPath();

	/**
	 * Set URI path. Try to define a absolute URI by using symbol slash (/) as
	 * the first character of <code>path</code>.
	 * 
	 * @param path
	 *            a CoAP <b>Path</b> string
	 */
	public void setURIPath( String path );

	/**
	 * Get CoAP <b>Query</b> contained in request. The <b>URI</b> is composed
	 * with URI paths, URI queries. However, CoAP protocol does not essentially
	 * own the same structure of HTTP url. Refer CoAP draft section 8.1 for
	 * detail about CoAP <b>URI</b>.
	 * 
	 * @return CoAP <b>Query</b> contained in request
	 */
	public String getURIQuery();

	/**
	 * Set URI query.
	 * 
	 * @param query a CoAP <b>URI</b> query string
	 */
	public void setURIQuery( String query );

	/**
	 * Get the code of accept.
	 * 
	 * @return accept code
	 */
	public int getAccept();

	/**
	 * Set the code of accept.
	 * 
	 * @param accept
	 *            the code of accept
	 */
	public void setAccept( int accept );

	/**
	 * Check accept option of request message.
	 * 
	 * @return true if has accept option
	 */
	public boolean hasAccept();

	/**
	 * Check value of accept option.
	 * 
	 * @return true if value equals to the code of accept
	 */
	public boolean isAccept( int accept );

	/**
	 * Remove accept option of request message.
	 */
	public void removeAccept();

}
