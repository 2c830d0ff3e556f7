package fi.elvelix.a1.system.utils;

import fi.elvelix.aseries.system.configure.IPropertyKeysAndValues;
import fi.calnovan.collect.ObjectArrayList;
import fi.calnovan.collect.IntObjectMap;

import java.util.Enumeration;

/**
 * Hashtable based Properties implementation.<BR>
 * Values are stored by the hash code of their name; the names
 * themselves are kept in a separate key list.
 */
public class Properties implements IPropertyKeysAndValues {
    
    /**
     * Hashtable containing properties
     */
    protected IntObjectMap m_hash;
    /**
     * List of keys contained in the table
     */
    ObjectArrayList m_hashKeys = new ObjectArrayList();

    /**
     * Default separator between property value and it's name
     */
    public final static String DEFAULT_SEPARATOR = ": ";
    /**
     * Current separator used
     */
    protected String separator = DEFAULT_SEPARATOR;
    /**
     * Property name prefix used if it's hash was stored in file in parsing.
     */
    public static String INTEGER_TAG = "<int>";

    /**
     * Constructor taking two parameters
     * @param separator parameter name and value separator e.g. ":"
     * @param hash table containing property parameters
     */
    public Properties(String separator, IntObjectMap hash) {
        this.separator = separator;
        // Throws IllegalArgumentException for a null table, so an instance never holds a null
        // table.
        setHashtable(hash);
    }
    
    /**
     * Constructor for properties reading given Hashtable
     * @param table  table containing properties
     */
    public Properties(IntObjectMap table) {        
        setHashtable(table);
    }

    /**
     * Constructor using the default separator and an empty table
     */
    public Properties() {
        // The key list starts empty and stays in step only through setProperty, removeProperty and
        // setPropertyWithHash.
        this(DEFAULT_SEPARATOR, new IntObjectMap(5, 2));
    }
    /**
     * Sets the table containing properties
     * @param hash table
     * @throws IllegalArgumentException if hashtable is null
     */
    public void setHashtable(IntObjectMap hash) {
        if (hash == null)
              throw new IllegalArgumentException("null IntObjectMap");
        m_hash = hash;
    }
    /**
     * Gets the table of properties
     * @return table containing current properties
     */
    public IntObjectMap getHashtable() {
        return m_hash;
    }
    /**
     * Trims the size of table
     * Calls pack() for the table part
     */
    public void trimTable() {
        m_hash.trimToSize();
    }
    /**
     * Gets the current separator string used in between property name and property value
     * @return property name/value separator
     */
    public String getSeparator() {
        return separator;
    }
    /**
     * Sets the separator string used between property name and property value
     * @param separator text
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }
    /**
     * Gets the property-value with parameter name
     * @param name of parameter whose value we want
     * @return value as string
     */
    public String getProperty(String name) {
        // Lookups go by String.hashCode only, so two names with equal hashes share one value.
        return getPropertyWithHash(name.hashCode());
    }

    /**
     * Gets the property-value with parameter name hash
     * @param hash hash of the parameter name, used to find correct value from the hashtable
     * @return value as string
     */
    public String getPropertyWithHash(int hash) {
        return (String)m_hash.getHashed( hash);
    }

    /**
     * Gets the property as integer
     * @param name of parameter whose value we want
     * @return value parsed to integer
     */
    public int getPropertyAsInt(String name) {
        return getPropertyAsIntWithHash(name.hashCode());
    }

    /**
     * Gets the property as integer with given hashcode
     * @param hash value of parameter name whose value we want
     * @return value parsed to integer
     */
    public int getPropertyAsIntWithHash(int hash) {
        // Throws NumberFormatException when the property is missing, because a null string cannot
        // be parsed.
        return Integer.parseInt(getPropertyWithHash(hash));
    }
    

    /**
     * Gets the property as long
     * @param name of parameter whose value we want
     * @return value parsed to long
     */
    public long getPropertyAsLong(String name) {
        return getPropertyAsLongWithHash(name.hashCode());
    }

    /**
     * Gets the property as long with given hashcode
     * @param hash value of parameter name whose value we want
     * @return value parsed to long
     */
    public long getPropertyAsLongWithHash(int hash) {
        return Long.parseLong(getPropertyWithHash(hash));
    }
    /**
     * Gets the property-value for parameter name
     * @param name of parameter
     * @param defaultValue value used if this parameter not found
     * @return value as string
     */
    public String getProperty(String name, String defaultValue) {
        return getPropertyWithHash(name.hashCode(), defaultValue);
    }
    /**
     * Gets the property-value for parameter name hash
     * @param hash hash of parameter name
     * @param defaultValue value used if this parameter not found
     * @return value as string
     */
    public String getPropertyWithHash(int hash, String defaultValue) {        
        Object value = m_hash.getHashed( hash);
        if (value == null)
            value = defaultValue;
        return (String)value;
    }

    /**
     * Gets the property-value for parameter name as integer
     * @param name of parameter
     * @param defaultValue value used if this parameter not found
     * @return value parsed to integer, 0 if parsing fails
     */
    public int getPropertyAsInt(String name, String defaultValue) {
        // Returns 0 on any parse failure, including a default that is not numeric, and not the
        // default itself.
        int myRet = 0;
        try {
            myRet = Integer.parseInt(getProperty(name, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getPropertyAsInt exception for:" + name + " value:" +getProperty(name, defaultValue));
        }
        
        return myRet;
    }

    /**
     * Gets the property-value for parameter name hash as integer
     * @param hash hash of parameter name
     * @param defaultValue value used if this parameter not found or is not int.
     * @return value parsed to integer
     */
    public int getPropertyAsIntWithHash(int hash, int defaultValue) {
        int ret = defaultValue;
        Object value = m_hash.getHashed( hash);
        try {
            // A missing value is null, fails to parse and leaves the default in place.
            ret = Integer.parseInt((String)value);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Gets the property-value for parameter name as long
     * @param name of parameter
     * @param defaultValue value used if this parameter not found
     * @return value parsed to long
     */
    public long getPropertyAsLong(String name, String defaultValue) {
        return Long.parseLong(getProperty(name, defaultValue));
    }

    /**
     * Gets the property-value for parameter name hash as long
     * @param hash hash of parameter name
     * @param defaultValue value used if this parameter not found or is not long.
     * @return value parsed to long
     */
    public long getPropertyAsLongWithHash(int hash, long defaultValue) {
        long ret = defaultValue;
        Object value = m_hash.getHashed( hash);
        try {
            ret = Long.parseLong((String)value);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Removes the property from the list
     * @param key of property to be removed
     */
    public void removeProperty( Object key) {
        // The position returned by the table is used as the index into the key list, so both must
        // keep the same order.
        int pos = m_hash.removeKey( key);
        if (pos >=0)
            m_hashKeys.remove( pos);
    }

    /**
     * Sets the property into hashtable
     * @param key name of property
     * @param value value of property
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            // A null value deletes the key instead of storing null.
            removeProperty(key);
        } else {
            int keyHash = key.hashCode();
            int pos = m_hash.putHashed( keyHash, value);
            if (pos<0) {
                m_hashKeys.add( key);
            } else
                m_hashKeys.set(pos, key);
        }
    }
    /**
     * Returns List containing String keys of these properties
     * @return ArrayList with String property keys
     */
    public ObjectArrayList getKeys() {
        return m_hashKeys;
    }
    /**
     * Sets the property with given hashcode
     * @param     hash of property key
     * @param value value of property to be set
     */
    public void setPropertyWithHash(int hash, String value) {
        int pos = m_hash.putHashed( hash, value);
        if (pos<0) {
            // With no name available, the hash itself is recorded as an Integer in the key list.
            m_hashKeys.add( new Integer(hash));
        }
        
    }

    public static IntObjectMap parseProperties( String str, String filter) {
        return parseProperties(str, filter, 
                                new IntObjectMap(24, 8),
                                null);
    }

    public static Properties createProperties(String str, String filter) {
        ObjectArrayList ll = new ObjectArrayList( 24, 8);
        Properties p = new Properties( parseProperties(str, filter, 
                                        new IntObjectMap(24, 8),
                                        ll));
        // Swaps in the key list filled during parsing, replacing the empty one from the
        // constructor.
        p.m_hashKeys = ll;
        return p;
    }
    
    public static IntObjectMap parseProperties( String src, String filter, IntObjectMap dst, ObjectArrayList keys) {
        ObjectArrayList lines = getLines(src);
        for (int i=0; i<lines.size(); i++){
            String line = (String)lines.get( i);
            if (!line.startsWith("#")) {
                int paramEq = line.indexOf(filter);
                // A separator at index 0 means an empty name, so such lines are skipped along with
                // comment lines.
                if (paramEq > 0) {
                    String key = line.substring(0, paramEq).trim();
                    int pointKey;
                    // A line like "<int>1f: x" gets key hash 0x1f; if the hex fails to parse, the
                    // text after the tag is hashed instead.
                    if (line.startsWith(INTEGER_TAG)) {
                        // key was stored as a hex hash code
                        String hexKey = key.substring(INTEGER_TAG.length());
                        try {
                            pointKey = Integer.parseInt(hexKey, 16);
                        } catch (Exception e) {
                            pointKey = hexKey.hashCode();
                        }
                    } else 
                        pointKey = key.hashCode();
                    if (keys != null) {
                        int pos = dst.indexOfHash( pointKey);
                        // Copies the substring, apparently so the key does not hold the whole line
                        // buffer.
                        key = new String(key);
                        if (pos<0)
                            keys.add(key);
                        else
                            keys.set(pos, key);
                    }
                    // Later lines with the same key overwrite earlier ones, and the key list is
                    // replaced at the same slot.
                    dst.putHashed( pointKey, new String(line.substring(paramEq+filter.length()).trim()));
                }
            }
        }
        // Compacts the table after bulk insertion.
        dst.trimToSize();
        return dst;
    }

    /**
     * Splits the given text into lines.
     * @param contents text to be split
     * @return list of ArrayList elements, lines.
     */
    public static ObjectArrayList getLines(String contents) {
        int startPos = 0;
        int nextPos = -1;
        ObjectArrayList lines = new ObjectArrayList(128, 32);
        while ((nextPos = contents.indexOf((int)'\n', startPos)) != -1) {
            String line = contents.substring(startPos, nextPos);
            startPos = nextPos+1;
            lines.add(line);
        }
        try {
            // A trailing remainder is always added, so "a\n" gives two lines, the second empty.
            String line = new String(contents.substring( startPos));
            lines.add(line);
        } catch (Exception e) {}
        return lines;
    }

    public static Properties createProperties( String str) {
        ObjectArrayList ll = new ObjectArrayList( 24, 8);
        Properties p = new Properties( parseProperties(str, DEFAULT_SEPARATOR, 
                                        new IntObjectMap(24, 8),
                                        ll)
        );
        p.m_hashKeys = ll;
        return p;
    }

    public static IntObjectMap parseProperties( String str) {
        return parseProperties(str, DEFAULT_SEPARATOR, 
                                new IntObjectMap(24, 8),
                                null);
    }
    
    private class EnumImpl implements Enumeration {
        private Object[] m_obj;
        private int pointer;
        private int keyPointer;
        private int[] m_keys;
        private int m_max;
        public EnumImpl( Object[] obj, int[] keys, int max) {
            m_obj = obj;
            m_keys = keys;
            m_max = max;
        }
        
        public boolean hasMoreElements() {
            return keyPointer < m_max;
        }

        public Object nextElement() {
            if (pointer < m_obj.length) {
                Object value = m_obj[ pointer];
                if (value != null) {
                    if (value.hashCode() == m_keys[ keyPointer]){
                        ++pointer;
                        ++keyPointer;
                        return value;
                    }
                    ++pointer;
                } else {
                    ++pointer;
                }
            }
            // When the stored key does not match, the hash is returned as an "<int>" hex name, so
            // parseProperties can read it back.
            return INTEGER_TAG + Integer.toString( m_keys[keyPointer++], 16);
        }
    }
    
    /** Returns list of keys as strings for all properties
     * @return enumeration of key strings
     */
    public Enumeration getListKeys() {
		return new EnumImpl( m_hashKeys.getArray(), m_hash.keys,  m_hash.size());
    }

    public String toString() {
        int[] allValuesKeys = m_hash.keys;

        StringBuffer str = new StringBuffer();
        for( int m=0; m<m_hash.size(); m++) {
            Object value = m_hash.getHashed( allValuesKeys[m]);
            String key;
            try {
                // A slot that is missing or does not hold a String falls back to the "<int>" hex
                // form.
                key = (String)m_hashKeys.get(m);
            } catch (Exception e) {
                key = null;
            }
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
}
