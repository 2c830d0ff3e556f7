package fi.elvelix.a11.system.wlan;

import java.util.Vector;

/**
 * Holds one HTTP request's headers, parameters, body, URL, method, MIME type and connection id.
 */
class WlanHttpRequest implements IWlanHttpRequest
{
    protected Vector m_headers;
    protected Vector m_parameters;
    protected byte[] m_data;
    protected String m_url;
    protected int m_requestMethod;
    public final static String DATA_TYPE_JSON = "application/json";
    public final static String DATA_TYPE_XML = "application/xml";
    
    protected String m_dataType;
    
    private char m_connectionId;
    
    WlanHttpRequest()
    {
        // Capacity 0 with an increment of 1, so the vector grows one slot per added element.
        m_headers = new Vector(0, 1);
        m_parameters = new Vector(0, 1);
        // Requests are treated as JSON unless setDataType changes it.
        m_dataType = DATA_TYPE_JSON;
    }
    
    /* (non-Javadoc)
     * @see fi.elvelix.a11.system.wlan.IWlanHttpRequest#getHeaders()
     */
    public Vector getHeaders()
    {
        return m_headers;
    }
    /**
     * @param headers the headers to set
     */
    public void setHeaders(Vector headers)
    {
        // Stores the caller's Vector itself, so later changes to it show up here.
        m_headers = headers;
    }
    
    /* (non-Javadoc)
     * @see fi.elvelix.a11.system.wlan.IWlanHttpRequest#getParameters()
     */
    public Vector getParameters()
    {
        return m_parameters;
    }
    /**
     * @param parameters the parameters to set
     */
    public void setParameters(Vector parameters)
    {
        m_parameters = parameters;
    }
    /* (non-Javadoc)
     * @see fi.elvelix.a11.system.wlan.IWlanHttpRequest#getData()
     */
    public byte[] getData()
    {
        return m_data;
    }
    /**
     * @param data the data to set
     */
    public void setData(byte[] data)
    {
        m_data = data;
    }
    /* (non-Javadoc)
     * @see fi.elvelix.a11.system.wlan.IWlanHttpRequest#getUrl()
     */
    public String getUrl()
    {
        return m_url;
    }
    /**
     * @param url the url to set
     */
    void setUrl(String url)
    {
        // Package-private: only code in this package can set the URL.
        m_url = url;
    }
    
    /* (non-Javadoc)
     * @see fi.elvelix.a11.system.wlan.IWlanHttpRequest#getDataType()
     */
    public Object getDataType()
    {
        // Typed as Object, though it always holds the String set by setDataType or the JSON
        // default.
        return m_dataType;
    }
    
    /**
     * @param dataType the MIME dataType to set
     */
    public void setDataType(String dataType)
    {
        m_dataType = dataType;
    }
    
    /**
     * @param requestMethod the requestMethod to set
     */
    public void setRequestMethod(int requestMethod)
    {
        m_requestMethod = requestMethod;
    }
    
    /**
     * @return the requestMethod
     */
    public int getRequestMethod()
    {
        return m_requestMethod;
    }

    /**
     * @param connectionId the connectionId to set
     */
    public void setConnectionId(char connectionId)
    {
        m_connectionId = connectionId;
    }

    /**
     * @return the connectionId
     */
    public char getConnectionId()
    {
        return m_connectionId;
    }

}
