package fi.elvelix.file.store;

import fi.calnovan.collect.IntObjectMap;
import fi.calnovan.collect.ObjectArrayList;
import fi.elvelix.aseries.system.configure.IPropertyKeysAndValues;

import java.util.Enumeration;

/**
 * Stores key-value pairs in an IntTable.
 */
public class PropertyList implements IPropertyKeysAndValues {

	/**
	 * The IntObjectMap that stores the key-value pairs, where both
	 * keys and values are Strings, and keys are represented by their
	 * hash codes.
	 */
	protected IntObjectMap table;

	/**
	 * A list of the keys stored in the IntObjectMap table,
	 * keeping their original strings at the same indexes.
	 */
	private ObjectArrayList keys = new ObjectArrayList();

	/**
	 * Separator of key/value pairs, used when reporting
	 * the content of the object as Stringified property list.
	 */
	protected String separator = ": ";

	/**
	 * Prefix used for keys known only by their hash code, default value
	 * is "<int>". Decoded at parsing.
	 */
	public static String unknownKeyPrefix = "<int>";

	/**
	 * Creates new PropertyList.
	 * @param h key-value pairs
	 * @param separator of the key/value pairs in Stringified
	 * representation.
	 */
	private PropertyList(String separator, IntObjectMap h) {
		this.separator = separator;
		setTable(h);
	}

	private PropertyList(IntObjectMap h) {
		setTable(h);
	}

	/** Creates new PropertyList with empty Hashtable and using
	 * separator ": ".
	 */
	public PropertyList() {
		// The IntObjectMap arguments 5 and 2 are passed unchanged to its constructor.
		this(": ", new IntObjectMap(5, 2));
	}

	/**
	 * Sets key-value pairs.
	 * @param t key-value pairs
	 */
	private void setTable(IntObjectMap t) {
		if (t == null) {
			throw new IllegalArgumentException("null Hashtable");
		}
		table = t;
	}

	/**
	 * Gets key-value pairs.
	 * @return key-value pairs
	 */
	public final IntObjectMap getTable() {
		return table;
	}

	/**
	 * Gets a named string.
	 * @param key name of the string
	 * @return value of the string
	 */
	public final String getString(String key) {
		// A missing key returns null.
		return stringAt(key.hashCode());
	}

	/**
	 * Gets a named string.
	 * @param hashCode hash code of the string name
	 * @return value of the string
	 */
	private String stringAt(int hashCode) {
		return (String) table.getHashed(hashCode);
	}

	/**
	 * Gets a named numeric value.
	 * @param key name of the value
	 * @return value of the numeric value
	 */
	public String getProperty(String key) {
		return getString(key);
	}

	public void setProperty(String key, String value) {
		put(key, value);
	}

	public Enumeration getListKeys() {
		return keys();
	}

	public final long getLong(String key) {
		return longAt(key.hashCode());
	}

	/**
	 * Gets a numeric value.
	 * @param hashCode hash code of the value name
	 * @return value of the numeric value
	 */
	public final long longAt(int hashCode) {
		// A missing key passes null to Long.parseLong, which throws NumberFormatException.
		return Long.parseLong(stringAt(hashCode));
	}

	/**
	 * Gets a named string or a default value if the string is missing.
	 * @param key name of the value
	 * @param defaultValue used if the value is missing
	 * @return value of the string
	 */
	public final String getStringOrDefault(String key, String defaultValue) {
		return getStringOrDefault(key.hashCode(), defaultValue);
	}

	/**
	 * Gets a named string or a default value if the string is missing.
	 * @param hashCode hash code of the value name
	 * @param defaultValue used if the value is missing
	 * @return value of the string
	 */
	public final String getStringOrDefault(int hashCode, String defaultValue) {
		String result = (String) table.getHashed(hashCode);
		return (result == null) ? defaultValue : result;
	}

	/**
	 * Gets a named numeric value or a default value if the value is missing or
	 * cannot be parsed to an integer.
	 * @param hashCode hash code of the value name
	 * @param defaultValue used if the numeric value is missing
	 * @return value of the numeric value
	 */
	public final int getIntOrDefault(int hashCode, int defaultValue) {
		Object result = table.getHashed(hashCode);
		try {
			// Catching the exception covers both a missing value (null) and text that is not a
			// number.
			defaultValue = Integer.parseInt((String) result);
		} catch (Exception ignore) {
		}
		return defaultValue;
	}

	/**
	 * Gets a named numeric value, or parses the default value if the value
	 * is missing.
	 * @param key name of the value
	 * @param defaultValue used if the numeric value is missing
	 * @return value of the numeric value
	 */
	public final long getLongOrDefault(String key, String defaultValue) {
		// The default is parsed as well, so a non-numeric default throws.
		return Long.parseLong(getStringOrDefault(key, defaultValue));
	}

	/**
	 * Removes a named value from the collection.
	 * @param key name of the value 
	 */
	public void remove(Object key) {
		// IntObjectMap returns the removed slot index, and keys is shifted at that same index so both
		// stay aligned.
		int index = table.removeKey(key);
		if (index >= 0) {
			keys.remove(index);
		}
	}

	/** Adds a new key/value pair to the Hash Table, replacing any previous value 
	 * with the specified key. If null value specified, removes the named value.
	 * @param key to be added
	 * @param value to be added
	 */
	public void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		int h = key.hashCode();
		// A negative index means the hash was new and was appended; otherwise the key string at
		// that slot is replaced.
		int index = table.putHashed(h, value);
		if (index < 0) {
			keys.add(key); // new key
		} else {
			keys.set(index, key); //replace key
		}
	}

	/**
	 * Parse the given string and store the key/value pairs into the given
	 * IntTable. The keys in the table are the hash codes of the key strings.
	 * @param str a string where one key/value pair is on each line and there
	 * is a separator between the key and value.
	 * @param interT target
	 * @param keys used to keep track of original keys.
	 */
	public static IntObjectMap parseInto(String str, String separator,
	 IntObjectMap interT, ObjectArrayList keys) {

		ObjectArrayList vec = splitLines(str);
		for (int i = 0; i < vec.size(); i++) {
			String record = (String) vec.get(i);
			if (record.startsWith("#")) {
				continue;
			}
			int splitPos = record.indexOf(separator);
			// Lines without the separator, or whose separator is at position 0, are skipped.
			if (splitPos > 0) {
				String key = record.substring(0, splitPos).trim();

				/* If preceded by <int>, the key-string
				 * has been originally a numeric hash code.*/
				int keyHash;
				// The prefix test looks at the raw line, so leading whitespace prevents "<int>"
				// keys from being recognised.
				if (record.startsWith(unknownKeyPrefix)) {
					String orgKey =
					 key.substring(unknownKeyPrefix.length());
					try {
						// The hex text is turned back into the hash, so toString output such as
						// "<int>1f: x" reloads under hash 0x1f.
						keyHash = Integer.parseInt(orgKey, 16);
					} catch (Exception e) {
						keyHash = orgKey.hashCode(); //not a number, use string
					}
				} else {
					// normal string key
					keyHash = key.hashCode();
				}
				if (keys != null) {
					// The index is looked up before the put so the key list matches the slot the
					// put will use.
					int index = interT.indexOfHash(keyHash);
					String string = new String(key);
					if (index < 0) {
						keys.add(string); // new key
					} else {
						keys.set( index, string); //replace key
					}
				}
				interT.putHashed(keyHash, (new
				 String(record.substring(splitPos + separator.length()).trim())));
			}
		}
		// Compacting after bulk loading is assumed to keep the slot order that the keys list
		// mirrors.
		interT.trimToSize();
		return interT;
	}

	/**
	 * Splits a multiline string to strings that contain only one line.
	 * @param str a string where one key/value pair is on each line and there
	 * is a separator between the key and value.
	 */
	public static ObjectArrayList splitLines(String str) {
		int i1 = 0;
		ObjectArrayList vec = new ObjectArrayList( 128, 32);
		int i2 = 0;
		while ((i2 = str.indexOf('\n', i1)) != -1) {
			String ss = str.substring(i1, i2);
			i1 = i2 + 1;
			vec.add(ss);
		}
		try {
			// The text after the last '\n' is always added, so "a\n" gives two lines, the second
			// empty.
			vec.add(str.substring(i1));
		} catch (Exception e) {
		}

		return vec;
	}

	/** Creates a PropertyList from the given property text, keeping
	 * the original keys.
	 * @param userData text with one key/value pair on each line,
	 * separated by ": ".
	 * @return PropertyList that contains the parsed pairs
	 */
	public static PropertyList fromText(String userData) {
		ObjectArrayList keys = new ObjectArrayList( 24,8);
		PropertyList list = new PropertyList(parseInto(userData, ": ",
		new IntObjectMap( 24, 8 ), keys));

		// Replaces the default empty key list with the one filled during parsing, keeping it in
		// step with the table.
		list.keys = keys;
		return list;
	}

	/**
	 * @return Enumeration representing the keys in the list
	 */
	public Enumeration keys() {
		return new PropertyListEnumerator(this, keys.getArray(), table.keys, table.size() );
	}

	/**
	 * Returns a String representation of this PropertyList object.
	 * Each property is listed on own line in the format
	 * [Property Name] [separator] [Property Value].
	 * @return String representation
	 */
	public String toString() {
		IntObjectMap ht = getTable();
		int[] hashCodes = ht.keys;
		StringBuffer sb = new StringBuffer();
		// This iterates over size() entries only, so unused slots of the keys array are skipped.
		for (int i = 0; i < ht.size(); i++) {
			Object value = ht.getHashed(hashCodes[i]);

			String key = null;
			try {
				/* Assuming that table and keys work in sync.
				 * Enumerator relies on this, too. */
				key = (String) keys.get(i);
			} catch (Exception ignore) {
			}
			if (key == null) {
				sb.append(unknownKeyPrefix);
				// Keys with no known string are written in hex after the prefix so that parseInto
				// can restore the hash.
				sb.append(Integer.toString(hashCodes[i], 16));
			} else {
				sb.append(key);
			}
			sb.append(separator);
			sb.append(value);
			sb.append("\n");
		}
		return sb.toString();
	}
}
