/*
 * Returns the first count entries of the key array in order, without keeping the owner. A null
 * slot is still returned, after its index is printed to standard output.
 */
package fi.elvelix.file.store;

import java.util.Enumeration;

final class PersistentPropertiesEnumerator implements Enumeration {

	public PersistentPropertiesEnumerator(PersistentProperties owner, Object[] values,
	 int count) {
		this.values = values;
		this.count = count;
	}

	public final boolean hasMoreElements() {
		return (valueIndex < count);
	}

	public final Object nextElement() {
		Object nextElement = values[valueIndex++];
		if( nextElement == null ) {//report
			System.out.println( "PropertieUtil enum error at pointer " + (valueIndex - 1 ));
		}
		return nextElement;
	}
	private int valueIndex;
	private Object[] values;
	private int count;
}
