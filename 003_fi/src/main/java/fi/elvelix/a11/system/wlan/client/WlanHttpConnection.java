package fi.elvelix.a11.system.wlan.client;

import fi.elvelix.a11.system.wlan.IWlanHttpConnection;
import fi.elvelix.a11.system.wlan.IWlanModuleManager;
import fi.elvelix.a11.system.wlan.WlanModuleManager;
import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Builds the whole request in memory and sends it once, on the first call that needs the response;
 * after that the state is connected and no request settings can change.
 */
class WlanHttpConnection implements IWlanHttpConnection,IWlanHttpRequestSender {

	private WlanModuleManager m_moduleManager;
	InputStream m_inputStream;
	ByteArrayOutputStream m_outputStream;
	// request method code passed to the module manager: 1 = GET, 3 = POST
	private int m_requestMethod = 1;
	private String m_requestMethodString = "GET";
	private int m_responseCode = 0;
	private String m_responseMessage;
	private String m_url;
	private String m_host;
	private int m_port;
	private static final int STATE_CLOSED = 0;
	private static final int STATE_SETUP = 1;
	private static final int STATE_CONNECTED = 2;
	
	/**
	 * This value is not used anywhere in this class.
	 */
	private static final int TIME_OUT_MS = 1000;
	
	
	private int m_state = STATE_SETUP;
	private byte[] m_data = null;
	private WlanHttpRequestPropertyContainer m_requestProperties;
	private IntObjectMap m_responseHeaders;
	private Vector m_responseHeaderKeys;
	
	WlanHttpConnection(IWlanModuleManager moduleManager, String url) {
		m_moduleManager = (WlanModuleManager)moduleManager;
		m_url = url;
		m_requestProperties = new WlanHttpRequestPropertyContainer();
	}
	
	/**
	 * Sets the HTTP request method to use in this HTTP connection. Currently
	 * this implementation supports both GET and POST method, and only those.
	 * @param method The HTTP method to use, "GET" or "POST".
	 */
	public void setRequestMethod(String method) throws IOException {
		// Request settings can only change before the request is sent, which is why both the
		// connected and closed states are refused.
		if(m_state == STATE_CONNECTED) {
			throw new IOException("Connection already opened!");
		} else if(m_state == STATE_CLOSED) {
			throw new IOException("Connection already closed!");
		}
		// Matching is case sensitive, so "get" is rejected.
		if(method.equals("GET")) {
			m_requestMethod = 1;
			m_requestMethodString = "GET";
		} else if(method.equals("POST")){
			m_requestMethod = 3;
			m_requestMethodString = "POST";
		} else {
			throw new IllegalArgumentException("Unsupported request method: " +
					method + ". Valid values are: \"GET\" and \"POST\".");
		}
	}


	/** 
	 * Sets the value of the specified request property. This method can only
	 * be called prior to connecting. Common HTTP request properties are
	 * required by HTTP/1.0 and HTTP/1.1 such as "Content-Type",
	 * "Content-Language", "Accepts", and "From".
	 * @param key the keyword by which the request is known (e.g., "Accept-Lang").
	 * @param value the value associated with it.
	 * @throws IOException if already connected or closed.
	 * @see #getRequestProperty
	 */
	public void setRequestProperty(String key, String value) throws IOException {
		if(m_state == STATE_CONNECTED) {
			throw new IOException("Connection already opened!");
		} else if(m_state == STATE_CLOSED) {
			throw new IOException("Connection already closed!");
		}
		// A repeated key replaces the earlier value instead of adding a second header.
		m_requestProperties.add(key,value);
		
	}

	/**
	 * Synchronized so that two threads asking for response data cannot send the request twice.
	 */
	synchronized void sendHttpReq() throws IOException {
		if(m_url == null) {
			throw new IllegalStateException("URL not set, cannot make request!");
		} else if(m_state == STATE_CONNECTED) {
			// we're connected already
			return;
		}else if(m_state == STATE_CLOSED) {
			throw new IOException("Connection already closed!");
		}
		byte[] body = null;
		// The body comes only from an output stream the caller opened; once it is read, the stream
		// is dropped and cannot take more data.
		if(m_outputStream != null) {
			m_outputStream.flush();
			body = m_outputStream.toByteArray();
			m_outputStream.close();
			m_outputStream = null;
		}
		
		if(m_url.indexOf(";") > 0) {
			m_url = m_url.substring(0, m_url.indexOf(";"));
		}
		// The module manager is expected to fill the response through the setters of this object
		// before returning, since m_data is read right after.
		m_moduleManager.sendHttpRequest(this, m_requestMethod, m_url, m_requestProperties, body);
		m_state = STATE_CONNECTED;
		if(m_data != null) {
			m_inputStream = new ByteArrayInputStream(m_data);
		} else {
			// An empty stream is returned instead of null when no body arrived.
			m_inputStream = new ByteArrayInputStream(new byte[0]);
		}
	}
	
	/**
	 * Returns true if connection is closed
	 * @return {@link WlanHttpConnection#isClosed()}
	 */
	public boolean isClosed() {
		return m_state == STATE_CLOSED; 
	}
	/**
	 * Get request method
	 * @return {@link WlanHttpConnection#getRequestMethod()}
	 */
	public String getRequestMethod() {
		return m_requestMethodString;
	}
	/**
	 * Get request property which set
	 * @param key the keyword by which the request is known (e.g., "
     *      Accept-Lang").
     * @return key associated with request {@link WlanHttpConnection#getRequestProperty(String)}
	 */
	public String getRequestProperty(String key) {
		return m_requestProperties.get(key);
	}
	/**
	 * Get response code, sending the request first if needed
	 * @return Response Code
	 * @throws IOException {@link WlanHttpConnection#getResponseCode()}
	 */
	public int getResponseCode() throws IOException {
		sendHttpReq();
		return m_responseCode;
		
	}

	/**
	 * Get Response Message, sending the request first if needed
	 * @return Response Message {@link WlanHttpConnection#getResponseMessage()}
	 * @throws IOException
	 */
	public String getResponseMessage() throws IOException {
			sendHttpReq();
			return m_responseMessage;
	}
	
	/**
	 * Get the URL of connection
	 * @return URL of connection {@link WlanHttpConnection#getURL()}
	 */
	public String getURL() {
		return m_url;
	}

	/**
	 * Get the Port number of connection
	 * @return Port number of connection {@link WlanHttpConnection#getPort()}
	 */
	public int getPort() {
		return m_port;
	}

	/**
	 * Get host name
	 * @return Host name{@link WlanHttpConnection#getHost()}
	 */
	public String getHost() {
		return m_host;
	}


	/**
	 * Open a DataInputStream
	 * @return DataInputStream {@link WlanHttpConnection#openDataInputStream()}
	 * @throws IOException
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}
	/**
	 * Open a InputStream
	 * @return InputStream {@link WlanHttpConnection#openInputStream()}
	 * @throws IOException
	 */
	public InputStream openInputStream() throws IOException {
		sendHttpReq();
		return m_inputStream;
	}

	/**
	 * Get encoding. Sends the request if needed; the encoding is not
	 * available in this implementation.
	 * @return Always <code>null</code>.{@link WlanHttpConnection#getEncoding()}
	 */
	public String getEncoding() {
		// Errors are only printed, so this returns null even when sending fails.
		try {
			sendHttpReq();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
	}

	/**
	 * Get Length
	 * @return Returns the length of the received response body.{@link WlanHttpConnection#getLength()}
	 */
	public long getLength() {
		// If sending fails, the length is 0, the same as for an empty body.
		try {
			sendHttpReq();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
        return m_data != null ? m_data.length : 0;
	}
	/**
	 * Get Content-Type of connection
	 * @return Returns the type from the HTTP Content-Type header.{@link WlanHttpConnection#getType()}
	 */
	public String getType() {
		try {
			sendHttpReq();
			// Headers are looked up by the hash code of the name, so the name must match exactly
			// in case.
			return (String)m_responseHeaders.getHashed("Content-Type".hashCode());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Close connection
	 * @throws IOException {@link WlanHttpConnection#close()}
	 */
	public void close() throws IOException {
		// Only the state changes; streams and the module are left alone.
		m_state = STATE_CLOSED;
	}

	/**
	 * Opens a data output stream
	 * @return Returns a Data output stream for opening a connection to post data. 
	 * @throws IOException {@link WlanHttpConnection#openDataOutputStream()}
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Opens a output stream
	 * @return Returns a ouput stream for opening a connection to post data.
	 * @throws IOException {@link WlanHttpConnection#openOutputStream()}
	 */
	public OutputStream openOutputStream() throws IOException {
		
		if(m_state == STATE_CONNECTED) {
			throw new IOException("Connection already opened, cannot open output stream!");
		} else if(m_state == STATE_CLOSED) {
			throw new IOException("Connection already closed!");
		}
		
		// Repeated calls return the same buffer, so writes add to one body.
		if(m_outputStream == null) {
			m_outputStream = new ByteArrayOutputStream();
		}
		
		return m_outputStream;
	}

	/**
	 * Get the date returned for the HTTP protocol.
	 * The date is returned as given by the Date header field.
	 * 0 is returned if the field is missing.
	 * @return HTTP Date header field
	 * {@link WlanHttpConnection#getDate()}
	 */
	public long getDate() throws IOException {
		sendHttpReq();
		try {
			// Headers that are missing or not stored as a Long give 0 through the caught
			// exception.
			return (Long)m_responseHeaders.getHashed("Date".hashCode());
		} catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Expiration date from the HTTP header.
	 * 0 is returned if the field is missing.
	 * Result is in long date
	* @return expiration date. 
	* {@link WlanHttpConnection#getExpiration()}
	 */
	public long getExpiration() throws IOException {
		sendHttpReq();
		try {
			return (Long)m_responseHeaders.getHashed("Expires".hashCode());
		} catch (Exception ex) {
			return 0;
		}
		
	}

	/**
	 * Returns the file part from the URL.
	 * return The file part of the URL.
	 * {@link WlanHttpConnection#getFile()}
	 */
	public String getFile() {
		
		try {
            // the last '/' character in the URL
            int start = m_url.lastIndexOf('/');
            // explicit question mark
            int end = m_url.indexOf('?', start);
            if (end == -1) {
                // explicit reference
                end = m_url.indexOf('#', start);
            }
            if (end == -1) {
                // take the rest of the URL
                end = m_url.length();
            }
            return m_url.substring(start, end);
        } 
		catch (Exception ex) {
            // URL is null or malformed
            return null;
        }
		
	}

	/**
	 * Sends the request if needed; header fields by index are not supported.
	 * @param n Index of the header field
	 * @return Always <code>null</code>.
	 * {@link WlanHttpConnection#getHeaderField(int)}
	 */
	public String getHeaderField(int n) throws IOException {
		
		sendHttpReq();
		return null;
	}

	/**
	 * Returns the value of a named response header field.
	 * @param name Response header name
	 * @return The value of a named response header field
	 * {@link WlanHttpConnection#getHeaderField(String)}
	 */
	public String getHeaderField(String name) throws IOException {
		sendHttpReq();
		// A missing header returns null, but a header that is not a String throws
		// ClassCastException.
		return (String)m_responseHeaders.getHashed(name.hashCode());
	}

	/**
	 * Returns the value of the named field parsed as date.
	 * The default is returned if the field is missing
	 * or of another type.
	 * @param name Response header name
	 * @param defaultdate Value returned if the field is not available
	 * @return The date in long format
	 * {@link WlanHttpConnection#getHeaderFieldDate(String,long)}
	 */
	public long getHeaderFieldDate(String name, long defaultdate) throws IOException {
		sendHttpReq();
		try 
		{
			return (Long)m_responseHeaders.getHashed(name.hashCode());
		}
		catch (Exception ex)
		{
			return defaultdate;
		}
	}

	/**
	 * Returns the value of the named field as an int.
	 * @param name Response header name
	 * @param defaultint Value returned if the field is not available
	 * @return The value of the header field as an int.
	 * {@link WlanHttpConnection#getHeaderFieldInt(String,int)}
	 */
	public int getHeaderFieldInt(String name, int defaultint) throws IOException {
		sendHttpReq();
		try {
			return (Integer)m_responseHeaders.getHashed(name.hashCode());
		}
		catch (Exception ex) {
			return defaultint;
		}
	}

	/**
	 * Returns the key for the nth header field. It returns null
     * if there are fewer than n fields. This can be used to iterate
     * through all the headerfields.
     *
     * @param n - an index, where n>=0
     * @return the key for the nth header field
     * {@link WlanHttpConnection#getHeaderFieldKey(int)}
	 */
	public String getHeaderFieldKey(int n) throws IOException {
		sendHttpReq();
		try {
			return (String)m_responseHeaderKeys.elementAt(n);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Get last-modified date
	 * @return The Last-Modified header parsed as a long.
	 * If the last-modified header is missing or unparseable
	 *			 zero is returned.
	 * {@link WlanHttpConnection#getLastModified()}
	 
	 */
	public long getLastModified() throws IOException {
		sendHttpReq();
		try {
			// Here the header is parsed from a String, unlike Date and Expires which must already
			// be stored as Long.
			return Long.parseLong((String)m_responseHeaders.getHashed("Last-Modified".hashCode()));
		}
		catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Get protocol
	 * @return "http" or "https", or <code>null</code> for any other scheme.
	 * {@link WlanHttpConnection#getProtocol()}
	 * 
	 */
	public String getProtocol() {
		// Short URLs, and URLs without a ':', give null; the missing ':' ends up as a caught-free
		// exception from substring.
		if (m_url == null || m_url.length() <= 5) {
			return null;
		}
		String protocol = m_url.substring(0,m_url.indexOf(":"));
		if (protocol.equals("http") || protocol.equals("https")) {
			return protocol;
		}
		return null;
	}

	/**
	 * Get Query
	 * @return The query part of the URL starting with '?', or
	 * <code>null</code> if there is none.
	 * {@link WlanHttpConnection#getQuery()}
	 
	 */
	public String getQuery() {
		try {
			 int qmi = m_url.indexOf('?');
             if (qmi == -1) {
                 // No Query part of the URL
                 return null;
             }

             // the first explicit question mark is the start of query section of url
             int start = qmi;
             // The following explit # is reference section, which may be undefined
             int end = m_url.indexOf('#', start);
             if (end == -1) {
                 // We don't have explicit reference, so take the remainder
            	 end = m_url.length();
             }
             return m_url.substring(start, end);
		} catch (Exception ex) {
			// URL is null or malformed
			return null;
		}
	}

	/**
	 * 
	 * @return   reference section, may be undefined. 
	 * {@link WlanHttpConnection#getRef()}
	 */
	public String getRef() {
		try {
            // Without '#' the index is -1 and substring throws, which gives null; otherwise the
            // '#' is kept.
            int startIndex = m_url.indexOf('#');
            return m_url.substring(startIndex, m_url.length());
        } catch (Exception ex) {
            // URL is null or has no reference
            return null;
        }
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender#setData(byte[])
	 */
	public void setData(byte[] mData) {
		this.m_data = mData;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender#setResponseCode(int)
	 */
	public void setResponseCode(int mResponseCode) {
		this.m_responseCode = mResponseCode;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender#setResponseMessage(java.lang.String)
	 */
	public void setResponseMessage(String mResponseMessage) {
		this.m_responseMessage = mResponseMessage;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender#setResponseHeaders(fi.bluepoint.utils.Hashtable)
	 */
	public void setResponseHeaders(IntObjectMap mResponseHeaders) {
		this.m_responseHeaders = mResponseHeaders;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender#setResponseHeaderKeys(java.util.Vector)
	 */
	public void setResponseHeaderKeys(Vector mResponseHeaderKeys) {
		this.m_responseHeaderKeys = mResponseHeaderKeys;
	}


}
