/*
 * Sorts arrays in place with a bubble sort driven by a Comparator that returns whichever argument
 * should come first; the string comparators give ascending or descending lexical order, ascending
 * by default.
 */
package com.galsatia.jrc.util;

public class Sorter {
	
	
	/**
	 * returns whichever of the two objects should come later in the order
	 */
	public interface  Comparator {
		public Object compare(Object o1, Object o2);
	}
	
    private class StringComparatorDescending implements Comparator {	 
		public Object compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			return (s1.compareTo(s2) > 0) ? s1 : s2;
		}
	}

	private class StringComparatorAscending implements Comparator {	 
		public Object compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			return (s1.compareTo(s2) > 0) ? s2 : s1;
		}
	}

	private void bubbleSort(Object[] o, Comparator c) {
		int j;
		int length = o.length;
		boolean flag = true; 
		Object temp;
		while (flag) {
			flag = false;
			for (j = 0; j < length - 1; j++) {
				temp = o[j];
				Object c2 = o[j + 1];
				// A swap happens only when the comparator returns the second object itself,
				// compared by identity: ascending with "b" then "a" returns "a", so the two are
				// swapped.
				if (c.compare(temp, c2) == c2) {
					o[j] = c2;
					o[j + 1] = temp;
					flag = true;
				}
			}
			// Each pass carries its last pick to the end, so the next pass can stop one slot
			// earlier.
			length--;
		}
	}

	public void sort(Object[] o, Comparator c) {
		bubbleSort(o, c);
	}

	public void sort(String[] s) {
		sort(s, true);
	}

	public void sort(String[] s, boolean asc) {
		Comparator c;

		if (asc) {
			c = new StringComparatorAscending();
		} else {
			c = new StringComparatorDescending();
		}

		sort(s, c);
	}	
}
