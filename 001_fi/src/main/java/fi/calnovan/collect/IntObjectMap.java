package fi.calnovan.collect;

/**
 * Maps int hashes to values by linear search; keys[i] pairs with elements[i] for i < size.
 */
public final class IntObjectMap extends ObjectArrayList {
	public int[] keys;

	public IntObjectMap(int initial, int grow) {
		super(initial, grow);
		keys = new int[initial];
	} // IntObjectMap

	public final void put(Object key, Object value) {
		// Only hashCode() is stored, so distinct keys with equal hashes share one entry.
		putHashed(key.hashCode(), value);
	} // put


	public final int putHashed(int hash, Object obj) {
		// An existing entry is overwritten and its index returned; a new entry returns -1.
		int idx = indexOfHash(hash);

		if (idx >= 0) {
			elements[idx] = obj;
			return idx;
		}

		// check for over-flow
		if (size == keys.length) {
			// derived, ex: size=10, growth=2 == new[12]
			int[] neueKeyList = new int[keys.length + growth];
			System.arraycopy(keys, 0, neueKeyList, 0, keys.length);
			keys = neueKeyList;
		}

		// insert neue key and object
		keys[size] = hash;
		add(obj);
		return -1;
	} // putHashed


	public final Object getHashed(int hash) {
		// get index of the hash
		int idx = indexOfHash(hash);

		// found ?
		if (idx >= 0)
			return elements[idx];

		// not found
		return null;
	} // getHashed


	/**
	 * Linear search for the key, first by the hash itself, then by the
	 * hash code of its "&lt;int&gt;" hex string form.
	 */
	public final int indexOfHash(int hash) {
		int len = size();

		// check for numeric key
		for (int i = 0; i < len; i++) {
			if (hash == keys[i])
				return i;
		}

		// check for <int> representation
		String skey = "<int>" + Integer.toString(hash, 0x10);
		hash = skey.hashCode();
		for (int i = 0; i < len; i++) {
			if (hash == keys[i])
				return i;
		}

		// was object not found from the set
		return -1;
	} // indexOfHash


	public final Object valueAt(int index) {
		return elements[index];
	} // valueAt


	public final int removeKey(Object key) {
		int code = key.hashCode();
		int idx = indexOfHash(code);

		if (idx >= 0) {
			// 1 2 3 _
			// 0 1 2 3
			// size=3, idx=0
			// copyarray(array, 1, array, 0, lengthToCopy==2)
			// --size --> 2
			// array[2] = null;
			System.arraycopy(keys, idx + 1, keys, idx, size - idx - 1);
			keys[size - 1] = 0;

			// and make hole (also in elements) still
			remove(idx);

			// return removed index
			return idx;
		}

		// was not found
		return -1;
	} // removeKey


	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');

		for (int i = 0; i < size(); i++) {
			// Zero keys are left out of the output.
			if (keys[i] != 0) {
				buffer.append(Integer.toString(keys[i], 0x10));
				buffer.append('=');
				buffer.append(elements[i]);
				buffer.append(',');
			}
		}

		buffer.append('}');
		return buffer.toString();
	} // toString

	public final void trimToSize() {
		// keys and elements grow in the same steps, so when elements fits size, keys does too.
		if (elements.length == size)
			return;

		int[] pro = new int[size];
		System.arraycopy(keys, 0, pro, 0, size);
		keys = pro;
		super.trimToSize();
	} // trimToSize

	public final void clear() {
		keys = new int[initialCapacity];
		super.clear();
	} // clear
} // IntObjectMap
