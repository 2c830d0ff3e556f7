/*
 * Stores named byte records back to back in one file and keeps an index of them in a property
 * store, so records can be read by name or flagged deleted in write order. Each record is a 3-byte
 * header (name byte length, then data length high and low byte), followed by the name bytes and
 * the data. Per-record keys hold the offset, name, whole record length and deleted flag under the
 * fifo path plus a running index. Shared keys hold the next write offset, the last index and the
 * first live index. initialize and storeFile compare the file size with the stored next offset and
 * call tryReconstruct to rebuild index entries from the file itself.
 */
package fi.elvelix.aseries.system.file;

import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;

import java.io.IOException;

/**
 *    Implement interface for file file fifo.
 */
public class FileFifo implements IFileFifo
{
    private static final String NEXT_OFFSET = "nextOffset";

    private static final String CURRENT_INDEX = "currentIndex";

    /**
     * Property key prefixes built by setName; the per-record prefixes end in a dot and take the
     * record index appended.
     */
    private String m_keyword_next_offset, m_keyword_currentIndex, m_keyword_offset,
            m_keyword_name, m_keyword_length, m_keyword_firstfile, m_keyword_deleted;

    private IProperty m_record;

    private String m_name;

    private IFileUtil m_file;

    /**
     * Only testLimit reads this; storeFile does not check it.
     */
    private int m_limit = 32 * 1024;

    /**
     * Cleared again by each storeFile.
     */
    private boolean m_deleted; //true after fifo has been deleted

    public FileFifo(String name, IProperty recorder, IFileUtil file)
    {
        setName(name);
        setRecorder(recorder);
        m_file = file;
    }

    /**
     * Every key derives from the name, so a different name points the fifo at a different set of
     * index entries.
     */
    void setName(String name)
    {
        m_name = name;
        m_keyword_next_offset = name + "." + NEXT_OFFSET;
        m_keyword_currentIndex = name + "." + CURRENT_INDEX;
        m_keyword_offset = m_name + ".offset.";
        m_keyword_name = m_name + ".name.";
        m_keyword_length = m_name + ".length.";
        m_keyword_firstfile = m_name + ".firstFile";
        m_keyword_deleted = m_name + ".deleted.";
    }

    void setRecorder(IProperty record)
    {
        m_record = record;
    }

    /**
     * Returns true when the index was rebuilt, which happens when the file is non-empty and its
     * size differs from the stored next offset or no current index is stored. A missing or
     * unparseable next offset throws, which also leads to a rebuild. A zero-size file leaves the
     * index unchanged and returns false.
     */
    public boolean initialize()
    {
        boolean result = false;
        try
        { // find current file offset
            long filesize = m_file.getSize(m_name);
            if(filesize > 0)
            {
                String iStr = m_record.getProperty("" + m_keyword_currentIndex);
                String pStr = m_record.getProperty(m_keyword_next_offset);
                if(filesize != Integer.parseInt(pStr) || iStr == null)
                { // check against last saved offset
                    tryReconstruct();
                    result = true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Warning: constructing FileFifo failed!");
            tryReconstruct();
            result = true;
        }
        return result;
    }

    public void setFileSizeLimit(int limit)
    {
        m_limit = limit;
    }



    /**
     * Returns whether L more bytes may be appended. Past the limit, data is still allowed if it
     * stays within the current partly filled 4 KiB page. Example: with limit 32768 and size 33000
     * (8 whole pages plus 232 bytes), L 100 gives 33100, still 8 pages, so true; L 4000 gives
     * 37000, 9 pages, so false.
     */
    public boolean testLimit(int L) throws IOException
    {
        long filesize = m_file.getSize(m_name);
        if(filesize == 0)
        {
            return true;
        }
        else if(filesize + L <= m_limit)
        {
            return true;
        }
        else
        {
            int filelen = (int) (filesize / 1024 / 4); // pages (in 4k units)
            int lastpage = (int) (filesize % (1024 * 4));
            if(filelen == (int) ((filesize + L) / 1024 / 4) && lastpage != 0)
            { // the new data still fits on the last, partly filled page
                return true;
            }
            else
            {
                return false;
            }
        }
    }



    // saves file or appends to fifo.
    public synchronized void storeFile(String layout_name, byte[] file_data)
            throws IOException
    {
        // The data length must fit in the two header length bytes.
        if(file_data.length > 0xFFFF)
        {
            throw new IOException("data too long for fifo record: " + file_data.length);
        }
        m_deleted = false;
        
        // The buffer size uses the encoded byte length of the name, which may differ from its
        // character count.
        byte[] nameBytes = layout_name.getBytes();
        // Example: name ab with 5 data bytes gives a 10-byte record of 2, 0, 5, a, b, then the
        // data.
        byte[] buf = new byte[file_data.length + nameBytes.length + 3];
        buf[0] = (byte) (nameBytes.length & 0xFF);
        buf[1] = (byte) ((file_data.length >> 8) & 0xFF);
        buf[2] = (byte) (file_data.length & 0xFF);
        long filesize = m_file.getSize(m_name);
        System.arraycopy(file_data, 0, buf, 3 + nameBytes.length, file_data.length);
        System.arraycopy(nameBytes, 0, buf, 3, nameBytes.length);
        String iStr = m_record.getProperty(m_keyword_currentIndex);
        // With no stored index, the new entry becomes index 0 and the write starts at offset 0.
        int i = -1;
        int p = 0;
        try
        {
            String pStr = m_record.getProperty(m_keyword_next_offset);
            if(pStr != null)
            {
                p = Integer.parseInt(pStr);
            }
        }
        catch(Exception e)
        {
            p = 0;
        }
        // With an index present, a file size other than the recorded next offset means file and
        // index disagree, so the index is rebuilt and both values are read again.
        if(iStr != null)
        {
            try
            { //tsekataan
                i = Integer.parseInt(iStr);
                if(filesize != p)
                {
                    tryReconstruct();
                    iStr = m_record.getProperty(m_keyword_currentIndex);
                    i = Integer.parseInt(iStr);
                    iStr = m_record.getProperty(m_keyword_next_offset);
                    p = Integer.parseInt(iStr);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(filesize > 0)
        {
            // No current index but data in the file: the index is rebuilt from the file before
            // appending.
            try
            {
                tryReconstruct();
                p = Integer.parseInt(m_record.getProperty(m_keyword_next_offset));
                iStr = m_record.getProperty(m_keyword_currentIndex);
                i = Integer.parseInt(iStr);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // The record is written before the index is updated, so an interruption between the two
        // leaves the file larger than the recorded next offset, which the next storeFile or
        // initialize detects.
        m_file.saveAsBytes(m_name, buf, p);

        // add to index
        m_record.setProperty(m_keyword_next_offset, Long.toString(p + buf.length));
        i++;
        m_record.setProperty(m_keyword_offset + i, Long.toString(p));
        m_record.setProperty(m_keyword_name + i, layout_name);
        m_record.setProperty(m_keyword_length + i, Integer.toString(buf.length));
        m_record.setProperty(m_keyword_currentIndex, Integer.toString(i));
        // firstFile is set only for the first record after an empty index; deleteFile moves it
        // forward later.
        String firstFile = m_record.getProperty(m_keyword_firstfile);
        if(firstFile == null)
        {
            m_record.setProperty(m_keyword_firstfile, Integer.toString(i));
        }
    }



    //reconstruct index from the contents of the fifo file.
    private void tryReconstruct()
    {
        // First finds where the index ends by walking consecutive offset keys from firstFile, or
        // from 0. p ends at the last indexed offset plus that record's length, and i at the first
        // missing index. Example: entries 0 and 1 at offsets 0 and 10, with length 12 for entry 1,
        // give p 22 and i 2.
        int i = 0;

        String iStr = m_record.getProperty(m_keyword_firstfile);
        int firstFile = -1;
        if(iStr != null)
        {
            i = Integer.parseInt(iStr);
            firstFile = i;
        }
        int p = 0;
        for(; i < 40000; i++)
        {
            String expected = m_record.getProperty(m_keyword_offset + i);
            if(null != expected)
            { // expecting offset here
                p = Integer.parseInt(expected);
                if(firstFile < 0)
                {
                    firstFile = i;
                }
            }
            else
            {
                if(i > 0)
                {
                    String maxLenStr = m_record.getProperty(m_keyword_length + (i - 1));
                    if(maxLenStr != null)
                    {
                        p += Integer.parseInt(maxLenStr);
                    }
                }
                break;
            }
        }
        try
        {
            long filesize = m_file.getSize(m_name);
            int len = 0;
            // Then parses headers from p to the end of the file, indexing each complete record as
            // entry i and advancing nextOffset and currentIndex with it.
            for(; p < filesize; p += len)
            {
                try
                {
                    byte[] b = m_file.loadAsBytes(m_name, p, 3);
                    len = (b[1] & 0xFF) << 8;
                    len += b[2] & 0xFF;
                    len += 3 + (b[0] & 0xFF);
                    byte[] name = m_file.loadAsBytes(m_name, p + 3, b[0] & 0xFF);
                    // This runs after the name bytes are loaded, so a name running past the file
                    // end may throw first; the catch then stops the rebuild.
                    if(p + len > filesize)
                    {
                        // A record whose stated length runs past the file end is dropped by
                        // truncating the file at its start, and the rebuild ends.
                        System.out.println("FILEFIFO Dataloss detected. Partial file written. Ignoring.");
                        m_file.getFileConnection(m_name).truncate(p);
                        return;
                    }
                    m_record.setProperty(m_keyword_next_offset, Long.toString(p + len));
                    m_record.setProperty(m_keyword_offset + i, Long.toString(p));
                    m_record.setProperty(m_keyword_name + i, new String(name));
                    m_record.setProperty(m_keyword_length + i, Integer.toString(len));
                    m_record.setProperty(m_keyword_currentIndex, Integer.toString(i));
                    // firstFile is written only when absent, taking the first indexed or recovered
                    // entry.
                    String firstFileTmp = m_record.getProperty(m_keyword_firstfile);
                    if(firstFileTmp == null)
                    {
                        if(firstFile < 0)
                        {
                            firstFile = i;
                        }
                        m_record.setProperty(m_keyword_firstfile, Integer.toString(firstFile));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    break;
                }
                // Increments after every indexed record.
                i++;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }



    // reads and returns the fifo File.
    public synchronized byte[] readFile(String layout_name) throws Exception
    {
        byte[] buf = null;
        try
        {
            // Returns null when the file is empty or no live record has this name; otherwise
            // returns the data part of the oldest live record with that name. A short read is
            // printed, then fails verifyData and becomes an IOException; every exception is
            // printed and rethrown.
            if(m_file.getSize(m_name) > 0)
            {
            	int k = 0;
                int expected = findStored(layout_name);
                if(expected >= 0)
                {
                    int off = Integer.parseInt(m_record.getProperty(m_keyword_offset + expected));
                    int len = Integer.parseInt(m_record.getProperty(
                            m_keyword_length + expected));
                    byte[] data = m_file.loadAsBytes(m_name, off, len);
                    if(len != data.length)
                    {
                        System.out.println("ERROR READING DATA, expected :" + len
                                + " got:" + data.length);
                    }
                    if(verifyData(data, layout_name))
                    {
                        // The data starts after the 3 header bytes and the name, whose byte length
                        // is in the first byte.
                        int dataLen = (data[1] & 0xFF) << 8;
                        dataLen += data[2] & 0xFF;
                        buf = new byte[dataLen];
                        System.arraycopy(data, 3 + (data[0] & 0xFF), buf, 0, buf.length);
                    }
                    else
                    {
                        throw new IOException("read failure, data structure corrupt:" + layout_name);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Fifo File reading failure " + e);
            throw e;
        }
        return buf;
    }



    /**
     * True after removeFifoFile has run, until the next storeFile.
     */
    public boolean isFifoEmptied()
    {
        return m_deleted;
    }

    // returns the index of the stored, not deleted entry with the given name, or -1
    private int findStored(String layout_name)
    {
        // Scans from firstFile through consecutive name keys until one is missing and returns the
        // first matching entry not flagged deleted, so the oldest live record wins. p only tracks
        // progress for the error message, as 100, 200, 300 or 400 plus the index. A missing
        // firstFile makes parseInt throw NumberFormatException, which is treated as not found.
        int p = 0;
        int expected = -1;
        int nameIndex = -1;
        String iStr = m_record.getProperty(m_keyword_firstfile);
        try
        {
            int i = Integer.parseInt(iStr);
            expected = i;
            p = 1;
            String name = null;
            do
            {
                p = 100 + i;
                name = m_record.getProperty(m_keyword_name + i);
                p = 200 + i;
                if(layout_name.equals(name))
                {
                    String deleteStr = m_record.getProperty(m_keyword_deleted + i);
                    p = 300 + i;
                    boolean deleted = "true".equals(deleteStr);
                    p = 400 + i;
                    if(!deleted)
                    {
                        expected = i;
                        return expected;
                    }
                }
                i++;
            }
            while(name != null);
        }
        catch(NumberFormatException e)
        {
            // no valid first file index stored
        }
        catch(Exception e)
        {
            System.out.println("Exception at finding file " + layout_name + " at location "
                    + p);
            e.printStackTrace();
        }
        return -1;
    }



    // Check that reading was performed without data loss
    private boolean verifyData(byte[] buf, String name)
    {
        // Checks the header against the expected name and the buffer length. Example: the bytes 2,
        // 0, 5, a, b plus 5 data bytes pass for name ab, since 5 + 3 + 2 equals the length 10.
        int nameLen = buf[0] & 0xFF;
        if(nameLen == name.getBytes().length)
        {
            byte[] nameBuf = new byte[nameLen];
            System.arraycopy(buf, 3, nameBuf, 0, nameBuf.length);
            String str = new String(nameBuf);
            if(str.equals(name)
                    && ((buf[1] & 0xFF) << 8) + (buf[2] & 0xFF) + 3 + nameLen == buf.length)
            {
                return true;
            }
        }
        return false;
    }



    /**
     * Only flags the record deleted; its bytes stay in the file. When the flagged record was
     * firstFile, firstFile moves to the next unflagged entry; if none follows, the whole fifo is
     * removed and that result is returned. Returns false when the name has no live record.
     */
    public synchronized boolean deleteFile(String layout_name)
    {
        boolean result = false;
        int expected = findStored(layout_name);
        if(expected >= 0)
        {
            m_record.setProperty(m_keyword_deleted + expected, "true");
            result = true;
            int first = Integer.parseInt(m_record.getProperty(m_keyword_firstfile));
            if(expected == first)
            { // this was the first, find next non-deleted
                boolean found = false;
                for(++expected; m_record.getProperty(m_keyword_name + expected) != null; expected++)
                {
                    if("true".equals(m_record.getProperty(m_keyword_deleted + expected)))
                    {
                        // deleted, keep probing
                    }
                    else
                    {
                        m_record.setProperty(m_keyword_firstfile, Integer.toString(expected));
                        found = true;
                        break;
                    }
                }
                if(!found)
                { //empty
                    result = removeFifoFile();
                }
            }
        }
        return result;
    }

    
    /**
     * Clears the shared keys, then every per-record key from index 0 upward, stopping at two
     * consecutive missing offsets or at index 10000, then deletes the file. If an IOException
     * occurs, it is printed and false is returned.
     */
    public boolean removeFifoFile()
    {
        try
        {
            int i = 0;
            m_record.setProperty(m_keyword_currentIndex, null);
            m_record.setProperty(m_keyword_firstfile, null);
            m_record.setProperty(m_keyword_next_offset, null);
            for(; i < 10000; i++)
            { // keyword index countti
                if(m_record.getProperty(m_keyword_offset + i) == null)
                {
                    if(m_record.getProperty(m_keyword_offset + (i + 1)) == null)
                    {
                        break;
                    }
                }
                else
                {
                    m_record.setProperty(m_keyword_deleted + i, null);
                    m_record.setProperty(m_keyword_offset + i, null);
                    m_record.setProperty(m_keyword_name + i, null);
                    m_record.setProperty(m_keyword_length + i, null);
                }
            }
            m_file.delete(m_name);
            m_deleted = true;
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }



    public String getName()
    {
        return m_name;
    }



    public String getFirstFileName()
    {
        String iStr;
        String name = null;
        try
        {
            // Returns null when firstFile is unset or empty; any exception is printed and also
            // gives null.
            iStr = m_record.getProperty(m_keyword_firstfile);
            if(iStr != null && iStr.length() > 0)
            {
                int i = Integer.parseInt(iStr);
                // Skips deleted records. If the index ends here, the name is null and null is
                // returned.
                do
                {
                    String n = m_record.getProperty(m_keyword_name + i);
                    boolean deleted = "true".equals(m_record.getProperty(m_keyword_deleted
                            + i));
                    if(!deleted)
                    {
                        name = n;
                        break;
                    }
                    else
                    {
                        i++;
                    }
                }
                while(name == null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }
}
