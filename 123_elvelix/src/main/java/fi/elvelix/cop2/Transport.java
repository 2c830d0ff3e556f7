/*
 * Byte transport over a stream pair: open, send with an optional long response, read the reply,
 * start, close and log.
 */
package fi.elvelix.cop2;

import org.apache.commons.logging.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Transport {
    void open(DataInputStream in,DataOutputStream out);
    void send(byte buf[],boolean long_response) throws IOException;
    byte[] getResponse();
    void close();
    void start();
    void setLog(Log log);
}
