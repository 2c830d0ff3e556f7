/*
 * Loads existing fifos into a list, creates new ones by file name, and holds the size limit
 * applied to the fifos it makes.
 */
package fi.elvelix.aseries.system.file;

import fi.calnovan.collect.ObjectArrayList;

public interface IFifoLoader {
    public void setLimit(int limit);
    public void loadFileFifos(String path, String name, ObjectArrayList arrl);
    public IFileFifo createFifo(String filename);
    public IFileFifo getLatestFifo();
    public String getLatestFifoName();
    public IFileFifo getOldestFifo();
}
