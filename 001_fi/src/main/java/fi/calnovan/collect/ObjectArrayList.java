package fi.calnovan.collect;

import java.util.NoSuchElementException;

/**
 * Growable array list that grows by a fixed step rather than by doubling.
 */
public class ObjectArrayList {

	/**
	 * An array to do those lovely swappings. 
	 */
	protected Object[] elements;

	/**
	 * Amount of meaningful elements. 
	 */
	protected int size;
	/**
	 * Default sizing determination. 
	 */
	protected int initialCapacity = 5;
	/**
	 * Number of slots added when the array is full.
	 */
	protected int growth = 2;

	public ObjectArrayList() {
		this(5, 2);
	} // ObjectArrayList


	public ObjectArrayList(int initial) {
		this(initial, 2);
	} // ObjectArrayList


	public ObjectArrayList(int initial, int grow) {
		// A non-positive growth is forced to 1 so that add() always gains a slot.
		if (grow <= 0)
			grow = 1;

		elements = new Object[initial];
		initialCapacity = initial;
		size = 0;
		growth = grow;
	} // ObjectArrayList


	public final void add(Object o) {
		// need to expand?
		if (size == elements.length) {
			// derived, ex:size=10 length=10 growth=2 --> new[12]
			Object[] neue = new Object[elements.length + growth];
			System.arraycopy(elements, 0, neue, 0, elements.length);
			elements = neue;
		}

		elements[size++] = o;
	} // add

	/**
	 * Only checks the slot for null: a stored null throws NoSuchElementException, and an index
	 * past the array throws ArrayIndexOutOfBoundsException.
	 */
	public final Object get(int idx) {
		// does not exist?
		if (elements[idx] == null) {
			throw new NoSuchElementException("idx:" + idx);
		}

		// return index
		return elements[idx];
	}

	public final Object set(int idx, Object o) {
		// out of bounds ?
		if (idx >= size) {
			throw new NoSuchElementException("idx:" + idx);
		}

		// replace the value then and return old value
		Object pro = elements[idx];
		elements[idx] = o;

		// return replaced Object
		return pro;
	}

	public void clear() {
		// Reallocates at the initial capacity, so any grown array is released.
		elements = new Object[initialCapacity];
		size = 0;
	} // clear


	public final Object remove(int idx) {
		// does not exist?
		if (idx >= size) {
			throw new NoSuchElementException("idx:" + idx);
		}

		// make hole happen then return value
		Object obj = elements[idx];

		// 1 2 3 _
		// 0 1 2 3
		// size=3, idx=0
		// copyarray(array, 1, array, 0, lengthToCopy==2)
		// --size --> 2
		// array[2] = null;
		System.arraycopy(elements, idx + 1, elements, idx, size - idx - 1);
		size--;
		// Clears the vacated last slot so it no longer holds a reference.
		elements[size] = null;

		// return removed object
		return obj;
	}


	public final int size() {
		return size;
	} // size


	public void trimToSize() {
		// Afterwards capacity equals size, so the next add grows by growth.
		Object pro[] = new Object[size];
		System.arraycopy(elements, 0, pro, 0, size);
		elements = pro;
	} // trimToSize


	/**
	 * Returns the backing array itself; slots at size and beyond are not list elements.
	 */
	public final Object[] getArray() {
		return elements;
	}

} // ObjectArrayList
