package fi.elvelix.a11.system.wlan.client;

import java.util.Vector;

/**
 * A container for HTTP request properties. The request header is like any
 * other vector data type: contains only distinct keys (the add method
 * replaces existing entries, if any), and supports random access to
 * elements.<p> A single property consists of a key/value pair, stored in
 * two parallel vectors.
 */

public class WlanHttpRequestPropertyContainer {

	private Vector m_requestPropertyKeys;
	private Vector m_requestPropertyValues;
	/**
	 * Constructs the container.
	 */
	WlanHttpRequestPropertyContainer() {
		// Both vectors grow by one, so a key and its value always stay at the same index.
		m_requestPropertyKeys = new Vector(0, 1);
		m_requestPropertyValues = new Vector(0, 1);
	}
	
	/**
	 * Adds the given key/value pair to this container.
	 * 
	 * @param key
	 *            the property key which to use as the key for the entry
	 * @param value
	 *            the property value which to use as the value for the entry
	 */
	public void add(String key, String value) {
		// Removing and re-adding moves an updated key to the end, so the key order follows the
		// last update.
		if (m_requestPropertyKeys.contains(key)) {
			int index = m_requestPropertyKeys.indexOf(key);
			m_requestPropertyKeys.removeElementAt(index);
			m_requestPropertyValues.removeElementAt(index);
		}

		m_requestPropertyKeys.addElement(key);
		m_requestPropertyValues.addElement(value);
	}

	/**
	 * Gets the value of the property associated with the given key.
	 * 
	 * @param key
	 *            the key of the property whose value is to be searched for
	 * @return the property value if one was found with the given key, null
	 *         otherwise
	 */
	public String get(String key) {
		if (m_requestPropertyKeys.contains(key)) {
			int index = m_requestPropertyKeys.indexOf(key);
			// The value is found through the shared index of the parallel vectors.
			return (String) m_requestPropertyValues.elementAt(index);
		}

		return null;
	}

	/**
	 * Tells whether this container has a value for a property with the given
	 * key.
	 * 
	 * @param key
	 *            the key of the property which is to be searched for
	 * @return true if a value is found for a property with the given key, false
	 *         otherwise
	 */
	public boolean contains(String key) {
		return m_requestPropertyKeys.contains(key);
	}

	/**
	 * Removes the property pointed by the given key from this container.
	 * 
	 * @param key
	 *            the key pointed to the property which is to be removed
	 * @return true if removing succeeded (if the property was found on the
	 *         given key), false otherwise
	 */
	public boolean remove(String key) {
		if (m_requestPropertyKeys.contains(key)) {
			int index = m_requestPropertyKeys.indexOf(key);
			m_requestPropertyKeys.removeElementAt(index);
			m_requestPropertyValues.removeElementAt(index);
			return true;
		}

		return false;
	}

	/**
	 * Gets a copy of the keys of all the property entries in this
	 * container. The copy reflects the key set contents at the time of
	 * fetching it.
	 * 
	 * @return a copy of the keys
	 */
	public Vector getKeys() {
		// A new vector is returned, so changes to it do not affect the container.
		Vector keys = new Vector(m_requestPropertyKeys.size(), 1);

		for (int i = 0; i < m_requestPropertyKeys.size(); i++) {
			keys.addElement(m_requestPropertyKeys.elementAt(i));
		}

		return keys;
	}

	/**
	 * Gets the number of properties in this container.
	 * 
	 * @return the number of properties in this container
	 */
	public int size() {
		return m_requestPropertyKeys.size();
	}

	/**
	 * Gets the property value at the given index.
	 * 
	 * @param index
	 *            the index of the property from which to fetch the property
	 *            value
	 * @return the value of the property pointed by the given index
	 */
	public String get(int index) {
		// An index outside the range throws ArrayIndexOutOfBoundsException.
		return (String) m_requestPropertyValues.elementAt(index);
	}

	/**
	 * Removes all the property entries from this container.
	 */
	public void removeAll() {
		m_requestPropertyKeys.removeAllElements();
		m_requestPropertyValues.removeAllElements();
	}

}
