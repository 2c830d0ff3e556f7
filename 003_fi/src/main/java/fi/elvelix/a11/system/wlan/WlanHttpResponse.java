package fi.elvelix.a11.system.wlan;

import java.util.Vector;

/**
 * Class used to contain the HTTP response data send to user as respond 
 * to an WLAN HTTP request.
 */
public class WlanHttpResponse {	

    /** Flag for GET response */
	public static final int REQUEST_METHOD_GET_RESPONSE = 6;
	
	/** Flag for POST response */
	public static final int REQUEST_METHOD_POST_RESPONSE = 7;
	

	/** Data content, e.g. HTML content */
	private byte[] m_data = new byte[0];
	
	/** Headers to used (key: value) **/
	private Vector m_headers = new Vector(0,1);
	
    /** Type of match request, supported types @see constants above */
    private int m_responseMethod = REQUEST_METHOD_GET_RESPONSE;
    
    /** HTTP response code */
    private int m_statusCode = 200;
    
    /** Status phrase for the response */
    private String m_statusPhrase = "OK";
	
	
   /**
    * Sets data to be send in HTTP response.
    * @param p_data data byte array
    */
	public void setDataContent(byte[] p_data) {		
		// A null argument keeps the previous content, so the data is never null and defaults to an
		// empty array.
		if (p_data != null) {
			m_data = p_data;
		}
	}
	
   /**
    * Adds header to the response message. 
    * i.e. key:value, "Content-Type: text/html charset=utf-8"
    * Note that there can be several headers with same keys (e.g. multiple "Set-Cookie")
    * @param p_key header key
    * @param p_value header value
    */
	public void addHeader(String p_key, String p_value) {
		// Both checks run before anything is stored, so a rejected call leaves the header list
		// unchanged.
		if (p_key == null) {
			throw new IllegalArgumentException("Invalid header key: " + p_key);
		}
		
		if (p_value == null) {
			throw new IllegalArgumentException("Invalid header value: " + p_value);
		}
		
		// Headers are stored as one "key:value" string with no space after the colon, in the order
		// they were added; duplicate keys are kept as separate entries.
		m_headers.addElement(new String(p_key + ":" + p_value));
	}
	
   /**
    * Returns HTTP response data content.
    * @return data byte[]
    */
	public byte[] getDataContent() {
		return m_data;
	}
	
   /**
    * Returns headers.
    * @return headers Vector
    */
	public Vector getHeaders() {
		// The live Vector is returned, so callers that modify it change the headers that will be
		// sent.
		return m_headers;
	}
	
    /**
     * Sets method of response.
     * @param p_responseMethod REQUEST_METHOD_GET_RESPONSE or REQUEST_METHOD_POST_RESPONSE
     */
    public void setResponseMethod(int p_responseMethod) {
        // Only the two response constants are accepted; any other value throws and the method
        // stays unchanged.
        if (p_responseMethod != REQUEST_METHOD_GET_RESPONSE && p_responseMethod != REQUEST_METHOD_POST_RESPONSE) {
        	throw new IllegalArgumentException("Invalid response method!");
        }
   	    m_responseMethod = p_responseMethod;
    }
    
    /**
     * Returns method of the response @see setResponseMethod
     * @return response method
     */
    public int getResponseMethod() {
    	return m_responseMethod;
    }
	
    /**
     * Sets HTTP status code sent back to user for this request.
     * @param p_statusCode HTTP status code (e.g. 200, 307, 404)
     */
	public void setStatusCode(int p_statusCode) {
		// Any three-digit code from 100 to 999 is accepted, including codes HTTP does not define.
		if (p_statusCode < 100 || p_statusCode > 999) {
			throw new IllegalArgumentException("Invalid HTTP status code: " + p_statusCode + "!");
		}
	    m_statusCode = p_statusCode;
	}
	
	/**
	 * Sets HTTP Status phrase to be sent back to user.
	 * @param p_statusPhrase status phrase (e.g. "OK")
	 */
	public void setStatusPhrase(String p_statusPhrase) {
		// Null is stored as an empty string, so getStatusPhrase never returns null.
		if (p_statusPhrase == null) {
			m_statusPhrase = "";
		} else {
			m_statusPhrase = p_statusPhrase;
		}		
	}
	
   /**
    * Get HTTP status code.
    * @return status code
    */
	public int getStatusCode() {
		return m_statusCode;
	}
	
   /**
    * Gets HTTP status phrase.
    * @return HTTP status phrase
    */
	public String getStatusPhrase() {
		return m_statusPhrase;
	}
}
