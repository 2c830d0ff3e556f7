package com.sun.jme.toolkit.devicemanager.launcher;

import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;
import com.sun.jme.toolkit.util.process.GenericProcessRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * This class should be used to obtain a DeviceManager's socket address.
 * If a DeviceManager does not currently exist at the address specified
 * on construction, one will be launched for you.
 * 
 */
public class DeviceManagerLauncher extends SocketAddressProviderFile
        implements ObjectServerConnectionListener
{
    /**
     * Transient, so it is not serialized; after deserialization it is null and the next failed
     * open starts a new process.
     */
    private transient GenericProcessRunner processRunner;

    private String[] commandLine;

    private File workingDirectory;

    public void setExecutable(String executable)
    {
        // Replaces any earlier command line with a single element holding just the executable, so
        // no arguments are passed.
        this.commandLine = new String[]
        { executable };
    }

    public void setWorkingDirectory(File workingDirectory)
    {
        this.workingDirectory = workingDirectory;
    }

    /** {@inheritDoc} */
    @Override
    public void create()
    {
        try
        {
            super.create();
        }
        catch (Exception e)
        {
            // Any failure of super.create is treated as a failed open and triggers a launch.
            try
            {
                openFailed();
            }
            catch (IOException e2)
            {
                // launch failure is ignored; the caller sees no address
            }
        }
    }

    /** {@inheritDoc} */
    public void openFailed() throws IOException
    {
        // Only the first failure launches a process; later failures reuse the same runner instead
        // of starting duplicates.
        if (processRunner == null)
        {
            processRunner = new GenericProcessRunner();
            processRunner.setCommandLine(commandLine);
            processRunner.setWorkingDirectory(workingDirectory);
            processRunner.start();
        }
    }
    
    public void connectionLost()
    {
        
    }
    
    @Override
    public InetSocketAddress getSocketAddress()
    {
        // Runs create on every call, so a missing DeviceManager is launched before the address is
        // read.
        create();
        return super.getSocketAddress();
    }
}
