package fi.elvelix.a.a.io;

import fi.calnovan.collect.IntObjectMap;
import fi.calnovan.collect.ObjectArrayList;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.config.props.PropertySource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Properties stored in a file, with defaults read from a class path resource.
 */
public final class FileProperties
    extends PropertyTable
    implements PropertySource
{
    /** File storage implementation */
    private IFileUtil storage;

    /** The base directory with the data */
    private String baseName;

    /** Configuration file name */
    private String fileName;
    
    /** Content written before the properties when saving */
    private String defaultContent = "";
    
    /** Line separator in the stored text */
    private char newline = '\n';
    
    /** Separator between the key and the value */
    private String valueSeparator = ": ";
    
    /** True if there are unsaved changes */
    private boolean dirty = false;
    
    /** Property key names */
    private ObjectArrayList dirtyKeys;
    
    /**
     * Constructor.
     * @param storage file storage implementation
     * @param file the property filename
     * @param baseName base directory name
     */
    public FileProperties(IFileUtil storage, String file, String baseName)
    {
        // The base constructor creates an empty table; reload fills it.
        super();
        this.storage = storage;
        this.dirtyKeys = new ObjectArrayList(2, 2);
        this.fileName = file;
        this.baseName = baseName;
    }
    
    /**
     * Remove a value.
     * @param objHash key of the value
     */
    public final synchronized void removeValue(Object objHash)
    {
        int index = store.removeKey(objHash);
        if (0 <= index)
        {
            // Removing at the returned slot keeps dirtyKeys parallel to store order.
            dirtyKeys.remove(index);
            dirty = true;
        }
    }
    
    /**
     * Saves unsaved changes; on shutdown also releases the data.
     */
    public final synchronized void save(boolean shutdown)
    {
        try
        {
            if (fileName != null && dirty)
            {
                // Create backup of existing file, if exists.
                String orgName = baseName + fileName;
                // The old file becomes .bak before writing, and reload restores it if the main
                // file is missing.
                storage.rename(orgName, orgName + ".bak");

                if (defaultContent != null && defaultContent.length() > 0)
                {
                    // Copy the default content before the actual content.
                    storage.saveAsBytes(baseName + fileName, defaultContent.getBytes(), 0);
                    // Append the actual content.
                    storage.saveAsBytes(baseName + fileName, toBytes(), defaultContent.getBytes().length);
                }
                else
                {
                    // No default content, just save the actual content.
                    storage.saveAsBytes(baseName + fileName, toBytes(), 0);
                }
                dirty = false;
            }
            
            if (shutdown)
            {
                // Release all the data.
                dirtyKeys.clear();
                store.clear();
            }
        }
        catch (Exception re)
        {
            // Failures are only printed, so dirty stays true and a later save tries again.
            re.printStackTrace();
        }
    }
    
    /**
     * Returns all the properties in byte presentation.
     */
    private byte[] toBytes()
      throws IOException
    {
        int[] keys = store.keys;
        byte[] sepData = separator.getBytes();
        int bytes = 0;

        for (int i = 0; i < store.size(); i++)
        {
            Object v = store.getHashed(keys[i]);
            String ko = (String) dirtyKeys.get(i);
            
            if (ko == null)
                bytes += hexPrefix.getBytes().length + Integer.toString(keys[i], 16).getBytes().length;
            else
                bytes += ko.getBytes().length;
            
          bytes += sepData.length;
          // Each line is counted as name, separator, value and one '\n' byte.
          bytes += ((String)v).getBytes().length + 1; // convert also the terminating \n
        }

        long max = Runtime.getRuntime().freeMemory();
        // This checks the total size against free memory before allocating the output buffer.
        if (max < bytes)
        {
            throw new IOException("cannot store properties, not enough memory!" + max);
        }

        ByteArrayOutputStream str = new ByteArrayOutputStream(bytes);

        for (int i = 0; i < store.size(); i++)
        {
            Object v = store.getHashed(keys[i]);
            String ko = (String) dirtyKeys.get(i);
            
            if (ko == null)
            {
                str.write(hexPrefix.getBytes());
                str.write(Integer.toString(keys[i], 16).getBytes());
            }
            else
            {
                str.write(ko.getBytes());
            }

            str.write(sepData);
            str.write(((String)v).getBytes());
            str.write('\n');
        }

        str.close();

        return str.toByteArray();
    }
    
    /**
     * Returns the properties as text, one per line.
     */
    public final String toString()
    {
        int[] keys = store.keys;
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < store.size(); i++)
        {
            Object val = store.getHashed(keys[i]);
            String k = null;

            k = (String) this.dirtyKeys.get(i);
            
            if (k == null)
            {
                sb.append(hexPrefix);
                sb.append(Integer.toString(keys[i], 16));
            }
            else
            {
                sb.append(k);
            }
            
            sb.append(separator);
            sb.append(val);
            sb.append("\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Put a string to the hash table. A null value removes the key.
     * @param key property key
     * @param value value
     */
    public final void put(String key, String value)
    {
        if (null == value)
        {
            removeValue(key);
            return;
        }
        
        int hash = key.hashCode();
        Object old = store.getHashed(hash);
        
        // Writing an unchanged value neither moves slots nor marks the table dirty.
        if (value.equals(old))
        {
            return;
        }
        
        int i = store.putHashed(hash, value);

        if (0 > i)
            dirtyKeys.add(key);
        else
            dirtyKeys.set(i, key);

        dirty = true;
    }
    
    /**
     * parse the property contents into this table.
     * @param s property text
     */
    private void parseContent(String s)
    {
        // Foreign line endings are normalised because splitLines breaks only on '\n'.
        if ('\n' != newline) s = s.replace(newline, '\n');
        parseInto(s, valueSeparator, getStore(), dirtyKeys);
    }
    
    /**
     * Read the configuration file contents.
     */
    public final void load()
    {
        // The mode argument is not read by reload.
        reload(7);
    }
    
    /**
     * Read the configuration file contents.
     */
    private synchronized void reload(int mode)
    {
        if (dirtyKeys == null)
        {
            store = new IntObjectMap(8, 2);
            dirtyKeys = new ObjectArrayList(8, 2);
        }
        
        // Try to read default content, if any.
        String cData = readContent();
        // Defaults come first so that entries from the file overwrite the same hashes.
        if (cData != null)
        {
            parseContent(cData);
        }
        
        // Try to read actual content, which overrides any defaults.
        try
        {
            String orgName = baseName + fileName;
            // The backup is used only when the main file is gone, which covers a crash between
            // rename and save.
            if (!storage.exists(orgName) && storage.exists(orgName + ".bak"))
            {
                // Restore backup.
                storage.rename(orgName + ".bak", orgName);
            }
            cData = storage.loadAsString(baseName + fileName, 0);

            parseContent(cData);
        }
        catch (Exception re)
        {
        }

        // The result is not used.
        toString().hashCode();
        // Loading is not a change, even though parsing went through put-like paths.
        dirty = false;
    }

    /**
     * Read the resource contents.
     * @return content dump, or null if not found
     */
    private String readContent()
    {
        String cData = null;

        try
        {
            // The path under /resource/ is tried first, then the bare file name.
            cData = new String(readResource("/resource/" + fileName));
        }
        catch (IOException ex)
        {
            try
            {
                cData = new String(readResource(fileName));
            }
            catch (IOException ioe)
            {
            }
        }

        return cData;
    }
    
    /**
     * Read a class path resource fully.
     */
    private byte[] readResource(String resourceName)
      throws IOException
    {
        InputStream is = null;

        if ((is = getClass().getResourceAsStream(resourceName)) == null)
        {
            throw new IOException("not found:" + resourceName);
        }

        // available() is used as the full length, so a stream that reports less gets truncated.
        int length = is.available();
        byte[] buf = new byte[length];
        int pointer = 0;

        while (pointer < length)
        {
            int len = is.read(buf, pointer, length - pointer);
            if (len < 0)
                break;
            pointer += len;
        }

        is.close();

        return buf;
    }
    
    /**
     * Return a key enumeration.
     * @return Enumeration with keys
     */
    public final Enumeration keys()
    {
        return new ObjectEnumeration(this, dirtyKeys.getArray(), dirtyKeys.size());
    }
}
