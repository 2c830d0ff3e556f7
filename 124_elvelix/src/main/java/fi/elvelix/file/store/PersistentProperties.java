package fi.elvelix.file.store;

import fi.calnovan.collect.IntObjectMap;
import fi.calnovan.collect.ObjectArrayList;

import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.Properties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/** A persistent properties table that tries to retain the
 * ordering of content.*/
public final class PersistentProperties extends
 PropertyList implements IResourceUtil {

	/** Path prefix of the properties file. */
	private String path;

	/** 
	 * Table of the keys in the same order as the keys were inserted.
	 */
	private ObjectArrayList keyOrder;

	/**
	 * File store of PersistentProperties;
	 */
	private IFileUtil fileStore;

	/**
	 * Name of the properties file, appended to path.
	 */
	private String fileName;
	
	/** Header of the persistent file. */
	private String comment = "";
	
	/** Line separator of the stored text, converted to '\n' when parsing. */
	private char newline = '\n';
	
	/** Separator between key and value for the persistent file.*/
	private String valueSeparator = ": ";
	
	/**
	 * Set only by real changes, so setActive writes to the file store only when something differs.
	 */
	private boolean modified = false;
	
	/** Creates persistent properties stored in the given file store.
	 * @param fileStore store of the properties file
	 * @param fileName name of the properties file
	 * @param path path prefix of the properties file
	 */
	public PersistentProperties(IFileUtil fileStore, String fileName, String path) {
		this.fileStore = fileStore;
		keyOrder = new ObjectArrayList(2, 2);
		this.fileName = fileName;
		this.path = path;
	}

	/** 
	 * Override PropertyList#remove() so that the key-value lists
	 * are synchronized (values at the same index in both lists.)
	 */
	public final synchronized void remove(Object key) {
		// The index from the table is also the position in keyOrder, so both lists shift together.
		int index = table.removeKey(key);
		if (index < 0) {
			// not a known key
		} else {
			keyOrder.remove(index);
			modified = true;
		}
	}

	/**
	 * Saves modified properties to the file store, keeping the previous
	 * file as a backup. If <code>flag</code> is <code>true</code>, the
	 * properties held in memory are cleared afterwards.
	 *
	 * @param flag true if the in-memory tables should be cleared.
	 * @see IResourceUtil
	 */
	public final synchronized void setActive(boolean flag) {
		try {
			if (fileName != null) {
				if (modified) {
					// renaming the old properties file
					String propertiesFile = path + fileName;
					String backupFile = propertiesFile +".bak";
					// The old file is renamed to .bak before writing, so load() can restore it if
					// the new write never appears.
					fileStore.rename(propertiesFile, backupFile);

					boolean hasHeader = (comment != null && comment.length() > 0);
					if ( ! hasHeader) {
						fileStore.saveAsBytes(path + fileName,
							serialize(), 0);
					} else {
						fileStore.saveAsBytes(path + fileName,
							comment.getBytes(), 0);
						// The body is written at an offset equal to the header length so it
						// follows the comment.
						fileStore.saveAsBytes(path + fileName,
							serialize(), comment.getBytes().length);
					}
					modified = false;
				}
			}
			// Clearing happens even when nothing was saved; in-memory values are dropped until
			// reset().
			if (flag == true) {
				keyOrder.clear();
				table.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] serialize()
	 throws IOException {
		IntObjectMap ht = getTable();
		int[] hashCodes = ht.keys;
		int requiredSize = 0;
		byte[] separatorBytes = valueSeparator.getBytes();
		// The first pass only measures the size, so the buffer is allocated once and memory is
		// checked before writing.
		for (int i = 0; i < table.size(); i++) { // count the size
			Object value = ht.getHashed(hashCodes[i]);
			String key = null;
				// A null key entry is written as "<int>" plus the hex hash so it parses back under
				// that hash.
				key = (String) keyOrder.get(i);
			if (key == null) {
				requiredSize += unknownKeyPrefix.getBytes().length
				 + Integer.toString(hashCodes[i], 16).getBytes().length;
			} else {
				requiredSize += key.getBytes().length;
			}
			requiredSize += separatorBytes.length;
			requiredSize += ((String) value).getBytes().length;
			requiredSize++; // for '\n' separator
		}

		long mem = Runtime.getRuntime().freeMemory();
		// Free heap is compared with the byte count only; the check does not reserve the memory.
		if (mem < requiredSize) {
			throw new IOException("cannot store properties, not enough memory!" + mem );
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream(requiredSize);
		for (int i = 0; i < table.size(); i++) { // write the entries
			Object value = ht.getHashed(hashCodes[i]);
			String key = null;
				key = (String) keyOrder.get(i);
			if (key == null) {
				bout.write(unknownKeyPrefix.getBytes());
				bout.write(Integer.toString(hashCodes[i], 16).getBytes());
			} else {
				bout.write(key.getBytes());
			}
			bout.write(separatorBytes);
			bout.write(((String) value).getBytes());
			bout.write('\n');
		}
		bout.close();
		return bout.toByteArray();
	}
	
	public final String toString() {
		IntObjectMap ht = getTable();
		int[] hashCodes = ht.keys;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < table.size(); i++) {
			Object value = ht.getHashed(hashCodes[i]);
			String key = null;
				key = (String) keyOrder.get(i);
			if (key == null) {
				sb.append(unknownKeyPrefix);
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

	/** Adds a new key/value pair to the Hash Table, replacing any previous value 
	 * with the specified key. If null value specified, removes the named value.
	 * @param key to be added, cannot be null.
	 * @param value to be added.
	 */
	public final void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		int h = key.hashCode();
		// Storing an equal value neither moves the key nor marks the list modified.
		if( value.equals( table.getHashed(h))) { // no difference in data
			return;
		}
		
		int index = table.putHashed(h, value);
		if (index < 0) {
			keyOrder.add(key); // new key
		} else {
			keyOrder.set(index, key); //replace key
		}
		modified = true;
	}

	/** 
	 * @param dataPack is an text of initial keys and values.
	 */
	private void applyText(String dataPack) {
		if( '\n' != newline ) {
			dataPack = dataPack.replace( newline, '\n');
		}
		parseInto(dataPack, valueSeparator, getTable(), keyOrder);
	}
	
	public final String getResourceName() {
		return fileName;
	}

	public final void setResourceName(String name) {
		fileName = name;
	}

	public final void configure(Properties cfg) {
		newline = cfg.getProperty("lineSeparatorChar", "\n").charAt(0);
		valueSeparator = cfg.getProperty("valueSeparator", valueSeparator);
	}

	public final void parse(Object text) {
		applyText((String) text);
		modified = true;
	}

	public final void store(boolean clear) {
		setActive(clear);
	}

	public final void load() {
		reset();
	}

	public final synchronized void clear() {
		keyOrder.clear();
		table.clear();
		modified = true;
	}

	/**
	 * Reloads the properties from the resource and the file store.
	 */
	public final void reset() {
		// The argument to load is not read by it.
		load(7);
	}

	private synchronized void load(int preferences) {
		if (keyOrder == null) {//create synchronized table
			table = new IntObjectMap(8, 2);
			keyOrder = new ObjectArrayList(8, 2);
		}

		// defaults from the bundled resource
		String shared = readResource();
		// Bundled defaults go in first, so values from the file store override them key by key.
		if (shared != null) {
			applyText(shared);
		}

		try {
				// restore the backup if the properties file is missing
				String propertiesFile = path + fileName;
				// If only the .bak exists, as after an interrupted save, it is restored before
				// loading.
				if ( ! this.fileStore.exists(propertiesFile)) {
					if (this.fileStore.exists(propertiesFile + ".bak")) {
						this.fileStore.rename(propertiesFile + ".bak", propertiesFile);
					}
				}

				String dataPack =this.fileStore.loadAsString(path + fileName, 0);

				applyText(dataPack);
		} catch (Exception error) {
		}

		toString().hashCode();
		// Loading counts as unmodified, so a reset alone never writes a file.
		modified = false;
	}

	private String readResource() {
		String dataPack;
		try {
			// The "/resource/" path is tried first, then the bare file name; null means neither was
			// found.
			dataPack = new String( readBytes( "/resource/" +fileName));
		} catch( IOException e ) {
			try {
				dataPack = new String( readBytes( fileName));
			} catch( IOException e2 ) {
				dataPack = null;
			}
		}
		return dataPack;
	}
	
	private byte[] readBytes( String path ) throws IOException {
		InputStream i = this.getClass().getResourceAsStream( path );
		if( i == null ) {
			throw new IOException( "not found:" + path );
		}
		// available() is taken as the full resource length; a stream that reports less is read
		// short.
		int len = i.available();
		byte[] b = new byte[len];
		int rd = 0;
		while( rd < len ) {
			rd += i.read( b, rd, len - rd);
		}
		i.close();
		return b;
	}
	
	/**
	 * @return Enumeration representing the keys in the list
	 */
	public final Enumeration keys() {
		return new PersistentPropertiesEnumerator(this, keyOrder.getArray(), keyOrder.size() );
	}
}
