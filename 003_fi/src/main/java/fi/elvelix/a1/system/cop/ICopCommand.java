package fi.elvelix.a1.system.cop;

import java.io.IOException;

/**
 * One request/response exchange with the coprocessor; the buffer holds the request before sending
 * and the response after.
 */
public interface ICopCommand {

    /**
     * Get buffer containing the request or response
     */
    byte[] getBuffer();
    
    /**
     * Get current type of the command. 
     * @return Type of the command as integer
     */
    int getType();
    
    /**
     * Get received data as a byte array
     * @param start Start position of data
     * @param max Length of data
     * @return Part of received byte array
     */
    byte[] getBytes(int start,int max);
    
     /**
      * Handle standard response
      * 
      * @param responseBuffer respose buffer from reader
      * @throws java.io.IOException IOException
      */
     void parseResponse(byte[] responseBuffer) throws IOException ;
}
