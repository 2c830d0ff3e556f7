/*
 * Extends the MIDP HttpConnection with numeric request method codes, a default timeout, HTTP
 * header names and a default form content type for WLAN HTTP connections.
 */
package fi.elvelix.a11.system.wlan;

import javax.microedition.io.HttpConnection;

/**
 * Interface for IWlanHttpConnection
 */
public interface IWlanHttpConnection extends HttpConnection
{
	/**
	 * These are numeric codes, unlike the GET and POST strings that HttpConnection uses for
	 * request methods.
	 */
	public static final int REQUEST_METHOD_GET = 0x01;
	public static final int REQUEST_METHOD_POST = 0x03;

	public static final int DEFAULT_TIMEOUT_S = 100;

	//HTTP HEADERS
	public static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
	/**
	 * HTTP header names are case-insensitive, so received names should be matched against these
	 * constants without regard to case.
	 */
	public static final String HTTP_HEADER_CONNECTION = "Connection";
	public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HTTP_HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_HEADER_DATE = "Date";
	public static final String HTTP_HEADER_EXPIRES = "Expires";
	public static final String HTTP_HEADER_FROM = "From";
	public static final String HTTP_HEADER_HOST = "Host";
	public static final String HTTP_HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String HTTP_HEADER_LAST_MODIFIED = "Last-Modified";
	public static final String HTTP_HEADER_LOCATION = "Location";
	public static final String HTTP_HEADER_PRAGMA = "Pragma";
	public static final String HTTP_HEADER_RANGE = "Range";
	public static final String HTTP_HEADER_REFERER = "Referer";
	public static final String HTTP_HEADER_SERVER = "Server";
	public static final String HTTP_HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
	public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
	public static final String HTTP_HEADER_WWW_AUTHENTICATE = "WWW-Authenticatet";

	//HTTP CONTENT
	public static final String DEFAULT_HTTP_CONTENT_TYPE = "application/x-www-form-urlencoded";
}
