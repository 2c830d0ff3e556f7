/*
 * Finds the fifo files of one module in a directory and opens each as a FileFifo that shares one
 * property store and file helper. It remembers the files with the greatest and smallest names as
 * the latest and oldest. A fifo made through createFifo becomes the latest. Each fifo is given the
 * loader's size limit when it is loaded or created, so setLimit must come first to apply to it.
 * clearProp removes property keys whose fifo file is gone.
 */
package fi.elvelix.aseries.system.file;

import fi.elvelix.a1.system.utils.DateNameCreator;
import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.PropertiesUtil;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Construct FifoLoader for Files
 */
public class FifoLoader implements IFifoLoader
{
    private String m_latestFifoName;
    private IFileFifo m_latestFifo;
    private IFileUtil m_file;
    /**
     * Byte limit passed on to each FileFifo; 32 KiB unless setLimit changes it.
     */
    private int m_limit = 32 * 1024;
    private IResourceUtil m_prop;
    private FileFifo m_oldestFifo;
    private String m_oldestFifoName;

    public FifoLoader(IFileUtil file, IResourceUtil prop)
    {
        m_file = file;
        m_prop = prop;
    }

    public void setLimit(int limit)
    {
        m_limit = limit;
    }


    public int getLimit()
    {
        return m_limit;
    }



    // lataa olemassaolevat filefifot
    public void loadFileFifos(String path, String moduleName, ObjectArrayList al)
    {
        // Each *.fifo name containing moduleName is opened, checked with initialize, added to al
        // and given the limit; a failure on one file is printed and skipped. The property store is
        // saved afterwards even when path does not exist.
        try
        {
            if(m_file.exists(path))
            {
                Enumeration dirList = m_file.getDirList(path, "*.fifo");
                if(dirList != null)
                {
                    Vector fifos = new DateNameCreator().orderByName(dirList);
                    String latestFifoFile = null; //latest written
                    String oldestFifoFile = null; //oldest at dir
                    FileFifo latestFifo = null;
                    FileFifo oldestFifo = null;
                    for(int i = 0; i < fifos.size(); i++)
                    {
                        try
                        {
                            String fname = (String) fifos.elementAt(i);
                            // Matching is by substring, so a module name contained in another
                            // module's file names also picks up those fifos.
                            if(fname.indexOf(moduleName) >= 0)
                            { // sama alue
                                FileFifo ff = new FileFifo(path + fname, m_prop, m_file);
                                ff.initialize();
                                // Latest and oldest are picked by plain string comparison of the
                                // names; for example, x_2.fifo sorts after x_10.fifo.
                                if(latestFifoFile == null || latestFifoFile.compareTo(fname) < 0)
                                {
                                    latestFifoFile = fname;
                                    latestFifo = ff;
                                }
                                if(oldestFifoFile == null || oldestFifoFile.compareTo(fname) > 0)
                                {
                                    oldestFifoFile = fname;
                                    oldestFifo = ff;
                                }
                                al.add(ff);
                                ff.setFileSizeLimit(m_limit);
                            }
                        }
                        catch(Exception e)
                        { //whatever happens, report and continue
                            e.printStackTrace();
                            System.out.println("FifoLoader serious error: FIFO data lost!");
                        }
                    }
                    if(latestFifoFile != null)
                    { // alustetaan latestFifo

                        // The latest name includes the path, while the oldest name below is kept
                        // as the bare file name.
                        m_latestFifoName = path + latestFifoFile;
                        m_latestFifo = latestFifo;
                    }
                    if(oldestFifoFile != null)
                    {
                        m_oldestFifo = oldestFifo;
                        m_oldestFifoName = oldestFifoFile;
                    }
                }
            }
            System.out.println("ready to store filefifo prop");
            m_prop.store(false);
            System.out.println("storeD filefifo prop");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }



    public String getLatestFifoName()
    {
        return m_latestFifoName;
    }

    public IFileFifo getLatestFifo()
    {
        return m_latestFifo;
    }

    public String getOldestFifoName()
    {
        return m_oldestFifoName;
    }

    public IFileFifo getOldestFifo()
    {
        return m_oldestFifo;
    }

    // create a file fifo
    public IFileFifo createFifo(String fifo)
    {
        // The new fifo is not initialized or added to any list; it only replaces the latest fifo
        // and its name.
        FileFifo ff = new FileFifo(fifo, m_prop, m_file);
        ff.setFileSizeLimit(m_limit);
        m_latestFifo = ff;
        m_latestFifoName = fifo;
        return ff;
    }



    /**
     * Walks the keys from last to first and takes each key's prefix up to and including .fifo as
     * the fifo path; for example, a:/q.fifo.offset.3 gives a:/q.fifo. The existence check runs
     * again only when that path differs from the previous key's, and keys of missing files are
     * removed before the store is saved.
     */
    public static void clearProp(PropertiesUtil prop)
    {
        ObjectArrayList al = prop.getKeys();
        FileUtil futil = new FileUtil();
        String fifoFile = null;
        boolean delete = false;
        for(int i = al.size() - 1; i >= 0; i--)
        {
            String key = (String) al.get(i);
            String fifoName = key.substring(0, key.indexOf(".fifo") + 5);
            if(!fifoName.equals(fifoFile))
            {
                fifoFile = fifoName;
                delete = !futil.exists(fifoFile);
            }
            if(delete)
            {
                prop.removeProperty(key);
            }
        }
        prop.store(false);
    }
}
