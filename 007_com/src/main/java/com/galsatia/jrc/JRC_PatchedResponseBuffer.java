/*
 * Collects response text for a patched command, lets a response handler take it out line by line,
 * and sends lines back through the context. Text arrives via add; hasCompleteLine and getNextLine
 * split on CRLF by default and share the instance lock with add. Each transmit call puts its line
 * into the context's response buffer and then delegates to the transmitter the owning command
 * supplied, which decides which state and event the send ends with.
 */
package com.galsatia.jrc;

//---------------------------------------------------------------
// Purpose: implementation of message
//---------------------------------------------------------------

public class JRC_PatchedResponseBuffer
{
    private StringBuffer m_response;
    private JRC_Context  m_ctx;
    
    /**
     * Supplied by the owning command; it decides whether a transmit may omit or must supply its
     * completion state and event.
     */
    JRC_PatchedResponseBufferTransmmitter m_transmitter;
    
    //---------------------------------------------------------------
    // constructors
    //---------------------------------------------------------------
    
    JRC_PatchedResponseBuffer(JRC_Context ctx, JRC_PatchedResponseBufferTransmmitter transmitter)
    {
        m_response = new StringBuffer();
        m_ctx = ctx;
        m_transmitter = transmitter;
    }

    //---------------------------------------------------------------
    // getEOL
    //---------------------------------------------------------------

    private String getEOL()
    {
        return "\r\n";
    }
    
    //---------------------------------------------------------------
    // append received response data
    //---------------------------------------------------------------

    synchronized void add(String data)
    {
        m_response.append(data);
    }
    
    //---------------------------------------------------------------
    // hasCompleteLine
    //---------------------------------------------------------------

    public boolean hasCompleteLine()
    {
        return hasCompleteLine(getEOL());
    }
    
    /**
     * Returns true exactly when getNextLine with the same eol would return a line. A single
     * leading eol is skipped, so a buffer holding only \r\n has no complete line.
     */
    public synchronized boolean hasCompleteLine(String eol)
    {
        String data = m_response.toString();
        int startOffs = 0;
        if (data.startsWith(eol))
        {
            // leading eol
            startOffs = eol.length();
        }
        return data.indexOf(eol, startOffs) >= 0;
    }

    //---------------------------------------------------------------
    // extract the next complete line from the buffer
    //---------------------------------------------------------------

    public String getNextLine()
    {
        return getNextLine(getEOL());
    }

    /**
     * Example: the buffer \r\nOK\r\n+X skips the leading eol, returns OK and leaves +X. Only one
     * leading eol is skipped, so \r\n\r\nOK yields an empty line and removes both eols. Without a
     * complete line it returns null and leaves the buffer untouched.
     */
    public synchronized String getNextLine(String eol)
    {
        String data = m_response.toString();
        int startOffs = 0;
        if (data.startsWith(eol))
        {
            // leading eol
            startOffs = eol.length();
        }
        int endOffs = data.indexOf(eol, startOffs);
        if (endOffs >= 0)
        {
            String line = m_response.substring(startOffs, endOffs);
            // Removes everything up to and including the terminating eol, along with any skipped
            // leading eol.
            m_response.delete(0, endOffs + eol.length());
            return line;
        }
        return null;
    }

    //---------------------------------------------------------------
    // add response line / modify response line
    //----------------------------------------------------------------
    
    public void putOutputParameterList(JRC_Parameter pl)
    {
        m_ctx.JRC_PutOutputParameterList(pl);
    }

    //---------------------------------------------------------------
    // transmit data (call to internal transmitter - secure)
    //---------------------------------------------------------------
    
    interface JRC_PatchedResponseBufferTransmmitter
    {
        void transmitDataSecure(JRC_State res_state, JRC_Event res_event)
                    throws JRC_PatchedCommandException;
    }

    //-----------------------------------------------------------------
    // public methods: transmit
    //-----------------------------------------------------------------
    
    public void transmitDataSecure() throws JRC_PatchedCommandException
    {
        // Passes no state or event, which the transmitter accepts only while the patch is
        // attached.
        m_transmitter.transmitDataSecure(null, null);
    }
    
    public void transmitDataSecure(JRC_State res_state, JRC_Event res_event)
                                      throws JRC_PatchedCommandException
    {
        m_transmitter.transmitDataSecure(res_state, res_event);
    }

    public void transmitLineSecure(String line) throws JRC_PatchedCommandException
    {
        // The line goes into the context's response buffer, not into this one, before the send is
        // triggered.
        this.m_ctx.getResponseBuffer().putPatchData(m_ctx, line);
        transmitDataSecure();
    }

    public void transmitLineSecure(String line, JRC_State res_state, JRC_Event res_event)
                               throws JRC_PatchedCommandException
    {
        this.m_ctx.getResponseBuffer().putPatchData(m_ctx, line);
        transmitDataSecure(res_state, res_event);
    }
    
    public boolean transmitNextLineSecure() throws JRC_PatchedCommandException
    {
        // Takes a line only if one is complete; on false nothing is sent and partial text stays
        // buffered. The line is removed from this buffer before the send.
        String line = getNextLine();
        if (line == null) return false;
        transmitLineSecure(line);
        return true;
    }

    public boolean transmitNextLineSecure(JRC_State res_state, JRC_Event res_event)
                         throws JRC_PatchedCommandException
    {
        String line = getNextLine();
        if (line == null) return false;
        transmitLineSecure(line, res_state, res_event);
        return true;
    }
}
