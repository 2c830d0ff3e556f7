package com.sun.jme.toolkit.util.net;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The SocketAddressProviderFile class reads the port number of a listening
 * socket from a file.
 * 
 * 
 */
public class SocketAddressProviderFile extends SocketAddressProvider
{
    private File file;

    /**
     * Default constructor.
     * 
     */
    public SocketAddressProviderFile()
    {

    }

    /**
     * Sets the file holding the port number.
     * 
     * @param file
     */
    public void setFile(File file)
    {
        this.file = file;
    }

    public void setHost(InetAddress host)
    {
        this.host = host;
    }

    /**
     * Populate the attribute <code>port</code>.
     * 
     * @throws IOException
     */
    public void create() throws IOException
    {
        // setFile must be called first. The host comes only from setHost, not from the file.
        final long length = file.length();

        // Five characters are enough for any port up to 65535. Longer files are rejected.
        if (length <= 5)
        {
            FileReader fr = new FileReader(file);
            char chars[] = new char[(int) length];
            fr.read(chars);

            // An empty file, or one ending in a newline, makes parseInt throw
            // NumberFormatException.
            port = Integer.parseInt(new String(chars));
        }
        else
        {
            throw new IllegalArgumentException("File " + file + " is corrupted!");
        }
    }

}
