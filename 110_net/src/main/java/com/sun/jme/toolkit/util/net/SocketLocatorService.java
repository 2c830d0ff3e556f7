package com.sun.jme.toolkit.util.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * The SocketLocatorService allows to find a free port in a predefined port
 * range. This number is then stored in a given file and locked.
 * 
 */
public class SocketLocatorService extends AtomicInteger
{
    private static final Logger LOGGER = Logger.getLogger(SocketLocatorService.class);

    private int initialPort;

    private File file;

    private FileLock fileLock;

    private FileInputStream fileInputStream;

    /**
     * Default constructor.
     * 
     */
    public SocketLocatorService()
    {
    }

    /**
     * Sets the initial port (lower bound)
     * 
     * @param initialPort
     *            the initial port number.
     */
    public void setInitialPort(int initialPort)
    {
        this.initialPort = initialPort;
    }

    /**
     * Sets the file to be locked for port number storage.
     * 
     * @param file
     *            the file to be locked.
     */
    public void setFile(File file)
    {
        this.file = file;
    }

    /**
     * Finds a free port, and locks the corresponding file.
     * 
     * @throws IOException
     * @throws RuntimeException
     */
    public void create() throws IOException, RuntimeException
    {
        // delete the file when we exit
        file.deleteOnExit();

        SocketLocator utility = new SocketLocator();

        // The chosen port becomes this object's value, readable through get(). It lies between
        // initialPort and initialPort + 999.
        final int port = utility.findFreePort(this.initialPort);

        set(port);

        // create the parent directories if missing
        final File parentDir = file.getParentFile();
        if (parentDir != null && parentDir.exists() == false)
        {
            parentDir.mkdirs();
        }
        // try to acquire a lock onto the file
        RandomAccessFile randomAccessFile = null;
        try
        {
            randomAccessFile = new RandomAccessFile(this.file, "rw");//$NON-NLS-1$
            // This exclusive probe fails while another process holds its shared lock on the file,
            // which means an instance is already running.
            fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock == null)
            {
                throw new RuntimeException("Only one instance of device-manager can run."); //$NON-NLS-1$
            }
        }
        finally
        {
            // The probe lock is dropped so the file can be truncated and rewritten below.
            if (fileLock != null)
            {
                fileLock.release();
            }
            if (randomAccessFile != null)
            {
                randomAccessFile.close();
            }
        }

        final FileOutputStream fos = new FileOutputStream(this.file);

        final PrintWriter printWriter = new PrintWriter(fos);

        printWriter.print(port);
        // Closing flushes the port digits before the file is reopened. The lock taken next is
        // shared because a read-only channel cannot hold an exclusive one, and it is kept until
        // destroy().
        printWriter.close();

        // open the file for reading
        fileInputStream = new FileInputStream(this.file);

        // acquire the lock
        fileLock = fileInputStream.getChannel().lock(0L, Long.MAX_VALUE, true);
    }

    /**
     * Release lock and deletes the file.
     * 
     * @throws IOException
     */
    public void destroy() throws IOException
    {
        LOGGER.info("Removing file " + file); //$NON-NLS-1$
        // Valid only after create() succeeded. The lock is released before the stream closes and
        // the file is deleted.
        fileLock.release();

        fileInputStream.close();
        file.delete();
    }
}
