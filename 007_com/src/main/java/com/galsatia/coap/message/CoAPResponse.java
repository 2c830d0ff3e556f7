package com.galsatia.coap.message;

/**
 * CoAP response interface.
 */
public interface CoAPResponse extends Message
{

	/**
	 * Get CoAP <b>Location</b> contained in response. The <b>Location</b> is
	 * composed with Location paths, Location queries. However, CoAP protocol
	 * does not essentially own the same structure of HTTP url. Refer CoAP draft
	 * section 8.1 for detail about CoAP <b>Location</b>.
	 * 
	 * @return CoAP <b>Location</b> contained in response
	 */
	public String getLocation();

	/**
	 * Set CoAP <b>Location</b> string. Try to define a absolute Location by
	 * using symbol slash (/) as the first character of <code>location</code>.
	 * 
	 * @param location
	 *            a CoAP <b>Location</b> string
	 */
	public void setLocation( String location );

	/**
	 * Get CoAP <b>Location Path</b> contained in response. The
	 * <b>Location Path</b> is composed with URI paths, URI queries. However,
	 * CoAP protocol does not essentially own the same structure of HTTP url.
	 * Refer CoAP draft section 8.1 for detail about CoAP <b>Location Path</b>.
	 * 
	 * @return CoAP <b>Location Path</b> contained in response
	 */
	public String getLocationPath();

	/**
	 * Set Location Path. Try to define a absolute Location Path by using symbol
	 * slash (/) as the first character of <code>path</code>.
	 * 
	 * @param path
	 *            a CoAP <b>Location Path</b> string
	 */
	public void setLocationPath( String path );

	/**
	 * Get CoAP <b>Location Query</b> contained in response. The
	 * <b>Location Query</b> is composed with URI queries, URI queries.
	 * However, CoAP protocol does not essentially own the same structure of
	 * HTTP url. Refer CoAP draft section 8.1 for detail about CoAP
	 * <b>Location Query</b>.
	 * 
	 * @return CoAP <b>Location Query</b> contained in response
	 */
	public String getLocationQuery();

	/**
	 * Set Location query.
	 * 
	 * @param query
	 *            a CoAP <b>Location</b> query string
	 */
	public void setLocationQuery( String query );

}
