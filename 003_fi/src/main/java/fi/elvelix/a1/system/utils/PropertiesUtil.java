/*
 * Keeps a set of named string properties in memory and persists them. load merges a class-path
 * resource and/or a file into the inherited hash table. store writes the table back only when
 * changeSinceLoad is set, and minimize drops the contents from memory. Values sit in the table by
 * key hash, and this class's key list holds each name at the position the table reports for that
 * hash, so toBytes and toString pair them by index. Call load before reading; after store(true) or
 * minimize the table stays empty until load runs again.
 */
package fi.elvelix.a1.system.utils;

import fi.calnovan.collect.ObjectArrayList;
import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Special properties class to handle the dynamic properties
 * Parses properties from String, as "akita: 15" 
 * (property named "akita" of value 15)
 */
public class PropertiesUtil extends Properties implements IResourceUtil {
    protected IFileUtil m_file;
    protected String m_fileName;
    protected String path;
    protected String comment = "";
    private char m_lineSeparator = '\n';
    private String m_valueSeparator = Properties.DEFAULT_SEPARATOR;
    /**
     * Hash of toString() taken at the end of load; clear resets it to 0.
     */
    int loadedHash;
    /**
     * Set when a mutation actually changes the table, and by parse, clear and setKeys. storeImpl
     * writes nothing while it is false and clears it after a write.
     */
    boolean changeSinceLoad = false;
    /**
     * When true, storeImpl deletes the old file instead of renaming it to .bak, and load never
     * restores from .bak.
     */
    public boolean noBackup;
    /**
     * Hides the inherited key list. The methods of this class use this list, indexed in step with
     * the positions the inherited table returns.
     */
    protected ObjectArrayList m_hashKeys;
    /**
     * Stays true until load completes; minimize and clear set it back to true.
     */
    protected boolean m_minimized = true;
    /**
     * 0x03 includes bit 0x01, the bit load tests before reading the file. 0x04 selects the
     * resource, so LOAD_MODE_ALL (0x07) reads both.
     */
    public final static int LOAD_MODE_FILE_BACKUP  = 0x03;
    public final static int LOAD_MODE_RESOURCE     = 0x04;
    public static int LOAD_MODE_ALL = LOAD_MODE_FILE_BACKUP | LOAD_MODE_RESOURCE;
    /**
     * load recognizes this only when it is the whole mode value. It then replaces it with
     * FILE_BACKUP or RESOURCE, depending on whether the file exists.
     */
    public final static int LOAD_MODE_FILE_FIRST = 0x08;

    /**
     * m_hash comes from the implicit Properties() constructor, which creates an empty table;
     * nothing is read until load.
     */
    public PropertiesUtil( IFileUtil file, String filePath, String path) {
        m_file = file;
        m_hashKeys = new ObjectArrayList( 2, 2);
        m_fileName = filePath;
        this.path = path;
    }

    /**
     * Stores the comment already prefixed with "# " and ended by a newline, so storeImpl can write
     * it as the first line and the parser skips it as a "#" line.
     */
    public void setComment(String comment) {
        this.comment = "# "+comment+"\n";
    }
    
    public void setResourceName(String resourceName) {
        m_fileName = resourceName;
    }

    public String getResourceName() {
        return m_fileName;
    }

    public void setKeys( ObjectArrayList keys) {
        m_hashKeys = keys;
        changeSinceLoad = true;
    }

    /**
     * Returns List containing String keys of these properties
     * @return ArrayList with String property keys
     */
    public ObjectArrayList getKeys() {
        return m_hashKeys;
    }

    
    /**
     * The flag changes only when the key was present, so removing an absent key causes no write on
     * the next store.
     */
    public synchronized void removeProperty( Object key) {
        int pos = m_hash.removeKey( key);
        if (pos >=0) {
            m_hashKeys.remove( pos);
            changeSinceLoad = true;
        }
    }
    /**
     * Handle the saving to file with all formatting
     */
    public synchronized void store( boolean minimize) {
        // An exception from storeImpl is only printed, and it also skips the minimize step.
        try{
            if (m_fileName != null)
                storeImpl();
            // only minimize when asked: minimize, removes values from memory (has to load always next time.
            if (minimize) 
                minimize(); 
        }catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    protected void storeImpl() throws IOException{
        // Nothing is written while the table is unchanged since load or the last store.
        if (changeSinceLoad) {
            String fullImageName = path + m_fileName;
            
            // make backup copy
            if (noBackup) {
                try{m_file.delete( fullImageName);}catch(IOException ioe){} 
            } else {
                // Moving the current file to .bak keeps the previous contents. load can restore
                // them if the main file is missing.
                m_file.rename(fullImageName, fullImageName + ".bak");
            }
			// add possible comment at first
			if (comment != null && comment.length() > 0) {
				// The comment is saved at offset 0 and the data at the comment's byte length, so
				// the data follows the comment in the same file.
				m_file.saveAsBytes(path + m_fileName, comment.getBytes(), 0);
				m_file.saveAsBytes(path + m_fileName, toBytes(), comment.getBytes().length);
			} else	
				m_file.saveAsBytes(path + m_fileName, toBytes(), 0);
			changeSinceLoad = false;
        }
    }

   
    public synchronized void renameFile( String newName) {
        try {
            String fullImageName = path + m_fileName;
            m_file.rename( newName, fullImageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes these properties from the memory.
     */
    public void minimize() {
        m_minimized = true;
        m_hashKeys.clear();
        m_hash.clear();
    }
    
    public boolean isMinimized() {
        return m_minimized;
    }
    /**
     * Converts this properties to stream of data
     * @return data of this properties stored to bytes
     * @throws IOException if data conversion fails
     */
    public byte[] toBytes() throws IOException {
        // Makes two passes: the first sums the exact byte count, the second writes. For key
        // "akita", separator ": " and value "15", a line costs 5 + 2 + 2 + 1 = 10 bytes.
        int[] allValuesKeys = m_hash.keys;
        int length=0;
        byte[] separator = m_valueSeparator.getBytes();
        String value;
        byte[] nextLine;
        for( int m=0; m<m_hash.size(); m++) {
        	value = (String)m_hash.getHashed( allValuesKeys[m]);
            nextLine = null;
            // Key list index m is paired with table slot m. A null name is written as INTEGER_TAG
            // plus the hash in hex, which parseProperties reads back as that hash.
            String key = (String)m_hashKeys.get(m);
            if (key == null) {
                length += INTEGER_TAG.getBytes().length;
                length += Integer.toString(allValuesKeys[m], 16).getBytes().length;
            } else
                length += key.getBytes().length;
            length += separator.length;
            length += value.getBytes().length;
               length++; // end line character.
        }
        // Throws IOException before allocating when free heap is below the computed size.
        long freeMem = Runtime.getRuntime().freeMemory();
        if (freeMem < length)
            throw new IOException("cannot store properties, not enough memory!" + freeMem);
        ByteArrayOutputStreamExt str = new ByteArrayOutputStreamExt(length);
        for( int m=0; m<m_hash.size(); m++) {
            value = (String)m_hash.getHashed( allValuesKeys[m]);
            nextLine = null;
            String key = (String)m_hashKeys.get(m);
            if (key == null) {
                str.write(INTEGER_TAG.getBytes());
                str.write(Integer.toString(allValuesKeys[m], 16).getBytes());
            } else
                str.write(key.getBytes());
            str.write(separator);
            str.write(value.getBytes());
             str.write((int)'\n');
        }
        str.close();
        return str.toByteArray();
    }
        
    /**
     * Gives all properties with parameter names as a string<br>
     * Same as used by this class when writing properties to a file<br>
     * separator and lines are used as properties were read from file. 
     */
    public String toString() {
        // Uses the inherited separator field, while toBytes uses m_valueSeparator; both start as
        // DEFAULT_SEPARATOR.
        int[] allValuesKeys = m_hash.keys;

        StringBuffer str = new StringBuffer();
        for( int m=0; m<m_hash.size(); m++) {
            Object value = m_hash.getHashed( allValuesKeys[m]);
            String key = (String)m_hashKeys.get(m);
            if (key == null) {
                str.append(INTEGER_TAG);
                str.append(Integer.toString(allValuesKeys[m], 16));
            } else
                str.append(key);
            str.append(separator);
            str.append(value);
            str.append("\n");
        }
        return str.toString();
    }


    /**
     * Sets the property of parameter name and value
     * @param key name of property
     * @param value value of property
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            removeProperty(key);
        } else {
        	int keyHash = key.hashCode();

			// An unchanged value returns early, so changeSinceLoad stays false and store has
			// nothing to write.
			if (value.equals(m_hash.getHashed(keyHash)))
				return; //same value
		
            // A negative result means a new hash, so the name is appended; otherwise the name at
            // the returned position is replaced.
            int pos = m_hash.putHashed( keyHash, value);
            if (pos<0) {
                m_hashKeys.add( key);
            } else
                m_hashKeys.set(pos, key);

			changeSinceLoad = true;
        }

    }
	public void setPropertyWithHash(int hash, String value) {
        // Marks a change only when the new value differs from the stored one.
        if (!value.equals(super.getPropertyWithHash(hash))) {
            super.setPropertyWithHash(hash, value);
            changeSinceLoad = true;
        }
	}
    
    //---------------implementation of IResourceUtil---------------
    public void configure(Properties config) {
        // Only the first character of lineSeparatorChar is kept; parseValue maps it back to '\n'.
        m_lineSeparator = config.getProperty("lineSeparatorChar", "\n").charAt(0);
        m_valueSeparator = config.getProperty("valueSeparator", Properties.DEFAULT_SEPARATOR);
    }

    public void parse(Object sourceData) throws IllegalArgumentException {
        // Parsed data is marked changed and written at once, and stays in memory because store is
        // called with false.
        parseValue((String)sourceData);
        changeSinceLoad = true;
        this.store(false);
    }

    protected void parseValue( String valueString) throws IllegalArgumentException {
        // getLines splits only on '\n', so a custom separator character must be replaced before
        // parsing.
        if ('\n' != this.m_lineSeparator) {
            valueString = valueString.replace( m_lineSeparator, '\n');
        }
        // Merges into the current table. Matching hashes overwrite their values, and new hashes
        // are appended with their key names.
        Properties.parseProperties(valueString, m_valueSeparator, getHashtable(), m_hashKeys);
    }
        
    /**
     * Default start of loading version.
     */
    public void load() {
        load( LOAD_MODE_ALL);
    }
    /**
     * Default start of loading version.
     * Set the loading mode we want
     */
    public synchronized void load( int mode){
        // Recreates the table and key list only when the list has been set to null, for example by
        // setKeys(null).
        if (m_hashKeys == null) {
            m_hash = new IntObjectMap(8, 2);
            m_hashKeys = new ObjectArrayList( 8, 2);
        }
        if (mode == LOAD_MODE_FILE_FIRST) {
            String fullImageName = path + m_fileName;
            if (m_file.exists(fullImageName))
                mode = LOAD_MODE_FILE_BACKUP;
            else
                mode = LOAD_MODE_RESOURCE;
        }
        // The resource is read before the file, so file values overwrite resource values that have
        // the same key hash.
        if ((mode & LOAD_MODE_RESOURCE) != 0) {
            String value = getResource();
            if (value != null) {
                parseValue(value);
            }
        }
        if ((mode & 0x01) != 0) {
            try {
                String fullImageName = path + m_fileName;
                // Restores the backup when the main file is gone, as after storeImpl renamed the
                // file but its save did not finish.
                if (!m_file.exists(fullImageName) && m_file.exists(fullImageName + ".bak") && !this.noBackup) {
                    m_file.rename( fullImageName + ".bak", fullImageName);
                }
                parseValue(m_file.loadAsString( path + m_fileName, 0));
            } catch ( Exception e ) {
            
                // if not, it's like resource only anyway..
            }
        }
        // The hash and flags are set even when neither source supplied any data.
        loadedHash = toString().hashCode();
        m_minimized = false;
        changeSinceLoad = false;
    }

    protected String getResource() {
        try {
            // Tries the name under /resource/ first, then the bare name. null means both lookups
            // failed.
            return new String(getResource("/resource/" + m_fileName));
        } catch (IOException e) {
            try {
                return new String(getResource(m_fileName));
            } catch (IOException e2) {
               return null;
            }
        }
    }

    private byte[] getResource( String param_resourcePath) 
        throws IOException
    {
        InputStream is = getClass().getResourceAsStream( param_resourcePath);
        if (is == null)
            throw new  IOException("not found:" + param_resourcePath);
        // Reads until the end of the stream; available() is used only as a size hint.
        int size = is.available();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 32));
        byte[] buf = new byte[1024];
        int count = 0;
        while ((count = is.read( buf, 0, buf.length)) != -1) {
            out.write(buf, 0, count);
        }
        is.close();
        return out.toByteArray();
    }
    
    /**
     * Unlike minimize, this marks the table as changed, so the next store writes the now empty
     * contents.
     */
    public void clear() {
        m_minimized = true;
        getHashtable().clear();
        m_hashKeys.clear();
        loadedHash = 0;
        changeSinceLoad = true;
    }
    
    /**
     * Clears the contents, deletes backup and real file as well.
     */
    public synchronized void reset() {
        // Delete failures are ignored, so a missing file does not stop the in-memory clear.
        try{m_file.delete(path+m_fileName + ".bak");}catch(IOException e){}  
        try{m_file.delete(path+m_fileName);}catch(IOException e){}
        clear();
    }

    /** Returns list of keys
     * @return enumeration of key strings
     */
    public Enumeration getListKeys() {
		// The backing array may be longer than the list, so the list size bounds the enumeration.
		return new EnumImpl( m_hashKeys.getArray(), m_hashKeys.size());
    }
    
    private class EnumImpl implements Enumeration {
        private Object[] m_obj;
        private int pointer;
        private int m_max;
        public EnumImpl( Object[] obj, int max) {
            m_obj = obj;
            m_max = max;
        }
        
        public boolean hasMoreElements() {
            return pointer < m_max;
        }

        /**
         * A null slot is printed and still returned to the caller.
         */
        public Object nextElement() {
            Object value = m_obj[ pointer++];
            if (value == null) {
                System.out.println("PropertieUtil enum error at pointer " + (pointer-1));
            }
            return value;
        }
    }
    
}
