package fi.elvelix.ble.data;

import java.util.Vector;

/** Container class for a list of strings */
public final class StringList {
	/** Strings in list */
	private Vector list = new Vector();

	/** Build a comma separated string representation of list */
	public final String toString() {
		// The trailing-comma removal below needs at least one element, so an empty list returns
		// early.
		if(list.isEmpty()) return "";
		
		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < list.size(); i++) {
			sb.append((String)list.elementAt(i));
			sb.append(',');
		}

		// remove last delimiter
		sb.delete(sb.length()-1, sb.length());
		
		return sb.toString();
	}
}
