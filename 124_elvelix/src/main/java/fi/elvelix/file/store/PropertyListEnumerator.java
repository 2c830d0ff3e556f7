/*
 * Walks the stored key strings alongside the table's hash codes. A string whose hash equals the
 * current hash is returned. Otherwise the hash is shown as unknownKeyPrefix plus hex, so a hash of
 * 255 gives "<int>ff".
 */
package fi.elvelix.file.store;

import java.util.Enumeration;

/**
 * Key enumeration of a PropertyList.
 */

/*package*/ final class PropertyListEnumerator implements Enumeration {

	public PropertyListEnumerator(PropertyList owner, Object[] values, int[] hashes, int count) {
		this.values = values;
		this.hashes = hashes;
		this.count = count;
	}

	public final boolean hasMoreElements() {
		return (keyIndex < count);
	}

	public final Object nextElement() {
		Object next = null;
		if (valueIndex < values.length) {
			next = values[valueIndex];
			if( next != null) {
				if( next.hashCode() == hashes[keyIndex]) {
					valueIndex++;
					keyIndex++;
				} else {
					// valueIndex stays where it is, so the same string is compared with the next
					// hash.
					next = null;//will be returned as string
				}
			}
			else {
				// A null slot is skipped, and its hash is still used below.
				valueIndex++;
			}
		}
		if (next == null) { // key known only by its hash code
			StringBuffer sb = new StringBuffer().append(PropertyList.unknownKeyPrefix);
			sb.append(Integer.toString(hashes[keyIndex++], 16));
			next = sb.toString();
		}
		return next;
	}
	private int keyIndex;
	private int valueIndex;
	private int[] hashes ;
	private Object[] values;
	private int count;
}
