package fi.elvelix.a.a.io;

import fi.calnovan.collect.IntObjectMap;
import fi.calnovan.collect.ObjectArrayList;
import fi.elvelix.config.props.PropertySource;
import java.util.Enumeration;

/**
 * Property table storage.
 */
public class PropertyTable
        implements PropertySource
{
    /** The backing store. */
    protected IntObjectMap store;
	
    /** Key names, in table order. */
    private ObjectArrayList keys = new ObjectArrayList();
	
    /** Separator between the property name and value */
    protected String separator = ": ";
	
    /** Prefix for property ids that have no name */
    public static String hexPrefix = "<int>";
	
    /**
     * Constructor.
     * @param separator property name value separator
     * @param table backing store
     */
    private PropertyTable(String separator, IntObjectMap table)
    {
        this.separator = separator;
        setStore(table);
    }
	
    /**
     * Constructor.
     * @param table backing store
     */
    private PropertyTable(IntObjectMap table)
    {
        setStore(table);
    }
	
    /**
     * Constructor.
     */
    public PropertyTable()
    {
        // The default separator ": " is the same one that fromText parses with.
        this(": ", new IntObjectMap(5, 2));
    }
	
    /**
     * Set the property table.
     * @param table IntObjectMap object, must not be null
     */
    private void setStore(IntObjectMap table)
    {
        if (table == null)
            throw new IllegalArgumentException("null Hashtable");
        store = table;
    }
	
    /**
     * Returns the hash table backing this table.
     * @return pointer to the hash table
     */
    public final IntObjectMap getStore()
    {
        return store;
    }

    /**
     * Return a string value for the key.
     * @param key key
     */
    public final String get(String key)
    {
        // Keys are stored only by String.hashCode(), so two names with equal hash codes share one
        // entry.
        return lookupString(key.hashCode());
    }
	
    /**
     * Lookup the value.
     * @param hash hash code for the key
     * @return string value or null
     */
    private String lookupString(int hash)
    {
        return (String) store.getHashed(hash);
    }
	
    /**
     * Read a long value.
     * @param key key
     * @return return the the value of the object for the key
     */
    public final long getLong(String key)
    {
        return getLongForHash(key.hashCode());
    }
	
    /**
     * Read a long value.
     * @param hash key hash code
     * @return long
     * @throws NumberFormatException if the value is not a number
     */
    public final long getLongForHash(int hash)
    {
        String value = lookupString(hash);
        // A missing key gives a null string, and Long.parseLong then throws NumberFormatException.
        return Long.parseLong(value);
    }
	
    /**
     * Return a string value, String.hashCode() of the key is used
     * as the name.
     * @param key key
     * @param defValue default string value
     * @return dereferenced string
     */
    public final String getStringOrDefault(String key, String defValue)
    {
        return getStringForHash(key.hashCode(), defValue);
    }
	
    /**
     * Return a string value, String.hashCode() of the key is used
     * as the name.
     * @param hash key hash code
     * @param defValue default string value
     * @return dereferenced string
     */
    public final String getStringForHash(int hash, String defValue)
    {
        Object ret = store.getHashed(hash);
        return ret == null ? defValue : (String) ret;
    }

    /**
     * Return a int value, String.hashCode() of the key is used
     * as the name.
     * @param hash key hash code
     * @param defValue default int value
     * @return the parsed value, or the default if it cannot be parsed
     */
    public final int getIntForHash(int hash, int defValue)
    {
        Object ret = store.getHashed(hash);
        
        try
        {
            // A missing value or non-numeric text leaves defValue unchanged.
            defValue = Integer.parseInt((String) ret);
        }
        catch (Exception ex)
        {
        }        
        
        return defValue;
    }
    
    /**
     * Return a long value
     * @param key key
     * @param defValue default string value
     * @return parsed value
     */
    public final long getLongOrDefault(String key, String defValue)
    {
        // The default is text, so a missing key with an unparsable default still throws.
        return Long.parseLong(getStringOrDefault(key, defValue));
    }
	
    /**
     * Remove a value.
     * @param hashCodeKey hash code of the value
     */
    public void removeValue(Object hashCodeKey)
    {
        // This is called with the String key itself, so remove sees an Object rather than its hash
        // code; keys stays aligned only when remove returns the removed slot index.
        int index = store.removeKey(hashCodeKey);
        if (0 <= index)
            keys.remove(index);
    }
	
    /**
     * Put a string to the hash table. A null value removes the key.
     * @param key property key
     * @param value value
     */
    public void put(String key, String value)
    {
        if (null == value)
        {
            removeValue(key);
            
            return;
        }
        
        int hash = key.hashCode();
        int index = store.putHashed(hash, value);
        
        // A negative index means a new entry, appended at the end so keys stays parallel to store
        // order.
        if (0 > index)
            keys.add(key);
        else
            keys.set(index, key);
    }
	
    /**
     * parse the property contents.
     * @param data property text
     * @param sep property separator
     * @param ht storage
     * @param keys list for the key names, may be null
     */
    public static IntObjectMap parseInto(String data, String sep, IntObjectMap ht, ObjectArrayList keys)
    {
        ObjectArrayList lines = splitLines(data);
        int paramEq;
		
        for (int i = 0; i < lines.size(); i++)
        {
            String key = null;
            String line = (String) lines.get(i);
            
            if (line.startsWith("#"))
                continue;
			
            // Lines without a separator, or with it at position 0 (empty name), are skipped.
            if ((paramEq = line.indexOf(sep)) <= 0)
                continue;
			
            key = line.substring(0, paramEq).trim();
			
            // Find if the property is in hex format
            int hash;
			
            // "<int>1f" gives hash 0x1f; text after the prefix that is not hex is hashed as a name
            // instead.
            if (line.startsWith(hexPrefix))
            {
                String s = key.substring(hexPrefix.length());
                try
                {
                    hash = Integer.parseInt(s, 16);
                }
                catch (Exception ignore)
                {
                    hash = s.hashCode();
                }
            }
            else
            {
                hash = key.hashCode();
            }
			
            if (keys != null)
            {
                // indexOf is read before put so the name lands at the same slot the hash already
                // occupies.
                int dh = ht.indexOfHash(hash);
                String kc = new String(key);
                if (dh < 0)
                    keys.add(kc);
                else
                    keys.set(dh, kc);
            }
			
            ht.putHashed(hash,
                    new String(line.substring(paramEq + sep.length()).trim()));
        }
        
        // compact runs once after all entries are loaded, so the table's arrays stay the size of
        // its contents.
        ht.trimToSize();
		
        return ht;
    }
	
    /**
     * Split a string into lines.
     */
    private static ObjectArrayList splitLines(String s)
    {
        int idx = 0;
        int pIdx = 0;
        ObjectArrayList lines = new ObjectArrayList(128, 32);
		
        while ((idx = s.indexOf('\n', pIdx)) != -1)
        {
            String line = s.substring(pIdx, idx);
            pIdx = idx + 1;
            lines.add(line);
        }
		
        try
        {
            // The text after the last '\n' is always added as a line, so a trailing newline adds
            // an empty line, which parseInto skips.
            lines.add(s.substring(pIdx));
        }
        catch (Exception e)
        {
        }
		
        return lines;
    }
	
    /**
     * Instantiate a new PropertyTable. Ignores comment lines
     * that start with '#'. Expects Unix-style line breaks.
     * @param text property text, separator ": "
     * @return a new PropertyTable
     */
    public static PropertyTable fromText(String text)
    {
        ObjectArrayList keys = new ObjectArrayList(24, 8);
        IntObjectMap table = new IntObjectMap(24, 8);
        // The parsed names replace the empty list set by the constructor, so keys and store stay
        // aligned.
        PropertyTable result = new PropertyTable(parseInto(text, ": ", table, keys));
        result.keys = keys;
        
        return result;
    }
    
    /**
     * Return a key enumeration.
     * @return Enumeration with keys
     */
    public Enumeration keys()
    {
        return new HashKeyEnumeration(this, keys.getArray(), store.keys, store.size());
    }
	
    /**
     * Returns the properties as text, one per line.
     */
    public String toString()
    {
        int[] keys = store.keys;
        StringBuffer sb = new StringBuffer();
        
        // This loops over size() entries only, so unused slots of the hashes array are skipped.
        for (int i = 0; i < store.size(); i++)
        {
            Object val = store.getHashed(keys[i]);
            String k = null;

            try
            {
                k = (String) this.keys.get(i);
            }
            catch (Exception ignore)
            {
            }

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
}
