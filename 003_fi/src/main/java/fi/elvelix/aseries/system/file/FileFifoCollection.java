/*
 * Spreads stored files over an ordered list of fifos that the injected loader fills at start-up
 * and creates on demand. New data always goes to the last fifo in the list. When that fifo reports
 * no free space, or the list is empty, a new fifo is created and appended. Reads and deletes
 * search the fifos from first to last and stop at the first match. A fifo that a delete leaves
 * empty is dropped from the list. storeFile, readFile and deleteFile synchronize on this object;
 * the other methods do not.
 */
package fi.elvelix.aseries.system.file;

import fi.elvelix.a1.system.utils.DateNameCreator;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;

public class FileFifoCollection implements IFileFifo {
    /**
     * Free-space threshold in bytes for m_path; testLimit reports no room once less than 5,000,000
     * bytes remain.
     */
    private final static long FLASH_AVAILABLE_LIMIT = 5000000;

    protected String m_path;

    protected IProperty m_record;

    protected IFileUtil m_file;

    /**
     * Oldest fifo at index 0, newest at the end; storeFile only writes to the end and
     * getFirstFileName only reads index 0.
     */
    ObjectArrayList m_fifos = new ObjectArrayList(10);

    protected String m_name;

    private IFifoLoader m_fifoLoader;

    public FileFifoCollection(String path, IProperty recorder, IFileUtil file, String name, IFifoLoader fifoLoader) {
        m_path = path;
        this.setRecorder(recorder);
        this.m_file = file;
        this.m_name = name;
        m_fifoLoader = fifoLoader;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Must run before the first store, read or delete, because it lets the loader fill m_fifos
     * with the fifos already found under m_path for m_name.
     */
    public void initialize() {
        m_fifoLoader.loadFileFifos(m_path, m_name, m_fifos);
    }

    /**
     * Only the first fifo that accepts the name is changed. An exception from one fifo is printed
     * and the search moves on to the next fifo.
     */
    public synchronized boolean deleteFile(String name) {
        if (name == null) {
            return false;
        }
        boolean ret = false;
        for (int i = 0; i < m_fifos.size(); i++) {
            try {
                IFileFifo fifo = (IFileFifo) m_fifos.get(i);
                if (fifo.deleteFile(name)) {
                    ret = true;
                    if (fifo.isFifoEmptied()) {
                        // Removing here is safe inside the loop only because the method returns at
                        // once and the index is not used again.
                        m_fifos.remove(i);
                    }
                    return ret;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public synchronized byte[] readFile(String name) {
        if (name == null) {
            System.out.println("FILEFIFO NULL name");
            return null;
        }
        byte[] data = null;
        for (int i = 0; i < m_fifos.size(); i++) {
            try {
                data = ((IFileFifo) m_fifos.get(i)).readFile(name);
                if (data != null) {
                    return data;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("FileFifoException at read " + ex);
            }
        }
        return data;
    }

    void setRecorder(IProperty recorder) {
        m_record = recorder;
    }

    /**
     * The space check and every write target only the newest fifo. Older fifos are never written
     * again, even if deletes free space in them.
     */
    public synchronized void storeFile(String name, byte[] data) throws IOException {
        if (name == null) {
            System.out.println("FileFifo NULL name!");
        }
        IFileFifo fifo = null;
        String fifoName = null;
        if (m_fifos.size() != 0) {
            fifo = (IFileFifo) m_fifos.get(m_fifos.size() - 1);
            fifoName = fifo.getName();
            // Reading data.length needs a non-null data array once any fifo exists.
            boolean freeSpace = fifo.testLimit(data.length);
            if (!freeSpace) {
                fifo = null;
            }
        }

        // The name of the full fifo is passed on, so the new fifo's name can be derived from it;
        // on an empty list fifoName stays null.
        if (fifo == null) {
            createNewFifo(fifoName).storeFile(name, data);
        } else {
            fifo.storeFile(name, data);
        }
    }

    public int getNumberOfFifos() {
        return m_fifos.size();
    }

    /**
     * Drops the m_name prefix from the previous name and keeps the text after its first '-'. For
     * example, with m_name "data" and a previous name "dataA-B", "B" is passed to DateNameCreator.
     * The new fifo is appended, so it becomes the write target.
     */
    private IFileFifo createNewFifo(String prevFifoName) throws IOException {
        String nameExt = null;
        if (prevFifoName != null) {
            nameExt = prevFifoName.substring(m_name.length());
            nameExt = nameExt.substring(nameExt.indexOf('-') + 1);
        }
        String fifoName = m_path + m_name + DateNameCreator.getName(nameExt) + ".fifo";

        IFileFifo fifo = m_fifoLoader.createFifo(fifoName);
        m_fifos.add(fifo);
        return fifo;
    }

    public boolean isFifoEmptied() {
        return m_fifos.size() <= 0;
    }

    /**
     * Check if there is enough memory.
     */
    public boolean testLimit(int bytes) throws IOException {
        // The result depends only on the free space reported for m_path, compared against
        // FLASH_AVAILABLE_LIMIT.
        if (m_file.availableSize(m_path) < FLASH_AVAILABLE_LIMIT) {
            return false;
        }
        return true;
    }

    /**
     * The loader keeps the limit for fifos created later, and each existing fifo is updated too.
     */
    public void setFileSizeLimit(int fileSizeLimitBytes) {
        m_fifoLoader.setLimit(fileSizeLimitBytes);
        if (m_fifos.size() > 0) {
            for (int i = 0; i < m_fifos.size(); i++) {
                IFileFifo fifo = (IFileFifo) m_fifos.get(i);
                fifo.setFileSizeLimit(fileSizeLimitBytes);
            }
        }
    }

    /**
     * Returns the first file name of the oldest fifo, or null when no fifo is loaded.
     */
    public String getFirstFileName() {
        if (m_fifos != null && m_fifos.size() > 0) {
            return ((IFileFifo) m_fifos.get(0)).getFirstFileName();
        } else {
            return null;
        }
    }

}
