/*
 * A size-limited queue of named files: files are stored, read and deleted by name, with space
 * checks and emptiness reported to the caller.
 */
package fi.elvelix.aseries.system.file;

import java.io.IOException;

public interface IFileFifo {
    
    /**
     * Default fifo file size limit in bytes.
     */
    int DEFAULT_FILE_SIZE_LIMIT_BYTES = 32*1024;

    public void setFileSizeLimit(int fileSizeLimitBytes);

    public void storeFile(String string, byte[] data) throws IOException;

    public byte[] readFile(String name) throws Exception;

    public boolean deleteFile(String ldrName);

    public boolean isFifoEmptied();

    public boolean testLimit(int bytes) throws IOException;

    public String getName();

    public String getFirstFileName();

}
