package fi.elvelix.aseries.system.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * Functionality for sending commands to the CoP and read responses.
 * Contains threads and methods for cyclic command sending and event dispatching
 */
public interface IResponseReader
{
    /**
     * Send a message
     * @param byteArray Message in bytes
     * @param wait Wait for a response
     * @throws IOException forwarded from stream write
     */
    public void send(byte[] byteArray, boolean wait) throws IOException;
    
    /**
     * Get a sent response or null if not received (wait or timeout)
     * @return
     * @throws Exception
     */
    public byte[] getResponse() throws Exception;
    
    /**
     * Add a listener for proactive messages on this command type
     * @param listener
     * @param cmd
     */
    public void addListener(ISerialListener listener, int cmd);
    
    /**
     * Remove listener
     * @param listener
     */
    public void removeListener(ISerialListener listener);
    
    /**
     * Start reader thread(s)
     */
    public void start();
    
    /**
     * Set streams
     * @param in
     * @param out
     */
    public void setStreams(DataInputStream in, DataOutputStream out);
    
    /**
     * Stop reader thread(s)
     */
    public void stop();

    /**
     * Set log
     * @param log
     */
	public void setLog(Log log);
}
