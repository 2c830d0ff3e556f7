package fi.bluepoint.utils;

import java.util.Vector;

/**
 * Vector kept in the order given by its IComparator, smallest first.
 */
public class OrderedQueue extends Vector {

	protected IComparator m_comparator;

	public OrderedQueue(IComparator comparator) {
		m_comparator = comparator;
	}

	/**
	 * Inserts the element after all elements not bigger than it.
	 */
	public synchronized boolean offer(Object element) {
		int i = size();
		// Scans back from the end and stops at the first element not bigger, so equal elements
		// stay in the order they were offered.
		while (i > 0 && m_comparator.compare(elementAt(i - 1), element) > 0) {
			i--;
		}
		insertElementAt(element, i);
		return true;
	}

	/**
	 * Returns the index of the first element the comparator finds equal to key, or -1.
	 */
	public synchronized int find(Object key) {
		// Linear scan; when several elements compare equal, the lowest index is returned.
		for (int i = 0; i < size(); i++) {
			if (m_comparator.compare(elementAt(i), key) == 0) {
				return i;
			}
		}
		return -1;
	}
}
