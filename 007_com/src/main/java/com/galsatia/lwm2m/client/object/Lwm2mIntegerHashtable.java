package com.galsatia.lwm2m.client.object;

import com.galsatia.lwm2m.client.util.NumberUtils;

import java.util.Hashtable;

/**
 * define a hashtable with int access methods for its keys.
 */
public class Lwm2mIntegerHashtable extends Hashtable {

	/*
	 * @see java.util.Hashtable#Hashtable(int)
	 */
	public Lwm2mIntegerHashtable(int initialCapacity) {
		super(initialCapacity);
	}

	/*
	 * @see java.util.Hashtable#Hashtable()
	 */
	public Lwm2mIntegerHashtable() {
		super();
	}

	/**
	 * test whether the table contains the key.
	 * 
	 * @param i key value.
	 * @return true if the table contains the key value.
	 */
	public synchronized boolean containsKey(int i) {
		// the int overloads box keys with NumberUtils.toInteger, so entries must use Integer keys
		// for int lookups to find them. getObjectInstanceId also casts keys to Integer.
		return super.containsKey(NumberUtils.toInteger(i));
	}

	/**
	 * retrieve the value according to the key.
	 * 
	 * @param i key value
	 * @return the value according to the key.
	 */
	public synchronized Object get(int i) {
		return super.get(NumberUtils.toInteger(i));
	}

	/**
	 * put a key-value data structure.
	 * 
	 * @param key key value.
	 * @param value
	 * @return
	 */
	public synchronized Object put(int key, Object value) {
		return super.put(NumberUtils.toInteger(key), value);
	}

	/**
	 * put a key-value data structure.
	 * 
	 * @param key key value.
	 * @param value
	 * @return
	 */
	public synchronized Object put(int key, int value) {
		// the value is boxed too, so contains(int) can match it later.
		return super.put(NumberUtils.toInteger(key), NumberUtils
				.toInteger(value));
	}
	
	/**
	 * remove a key-value data structure.
	 * 
	 * @param key key value.
	 * @return
	 */
	public synchronized Object remove(int key) {
		// returns the removed value, or null when the key is absent.
		return super.remove(NumberUtils.toInteger(key));
	}

	/**
	 * test whether the value is in the storage.
	 * 
	 * @param value
	 * @return
	 */
	public synchronized boolean contains(int value) {
		// as with Hashtable.contains, this tests values, not keys; use containsKey(int) for keys.
		return super.contains(NumberUtils.toInteger(value));
	}
}
