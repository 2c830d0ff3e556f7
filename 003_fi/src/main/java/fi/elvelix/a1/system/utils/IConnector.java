/*
 * Opens connections and streams by URL, mirroring the static methods of
 * javax.microedition.io.Connector so the connector can be swapped. FileUtil casts the results of
 * open to IFileConnection and passes Connector.WRITE as the mode for some paths.
 */
package fi.elvelix.a1.system.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public interface IConnector {

    public Connection open(String url) throws IOException;
    
    public Connection open(String url, int mode) throws IOException;
    
    public Connection open(String url, int mode, boolean timeout) throws IOException;

    public DataInputStream openDataInputStream(String url) throws IOException;

    public DataOutputStream openDataOutputStream(String url) throws IOException;

    public InputStream openInputStream(String url) throws IOException;

    public OutputStream openOutputStream(String url) throws IOException;

}
