package fi.elvelix.ble.data;

import java.util.Vector;

/** Container class for BLE beacon records */
public final class RecordList {
	/** BLE beacon record vector */
	public Vector records = new Vector(0, 1);
	
	/** Build a string representation of list */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		
		// Each record is followed by a newline; an empty list gives "".
		for(int i = 0; i < records.size(); i++) {
			sb.append(records.elementAt(i).toString());
			sb.append('\n');
		}
		
		return sb.toString();
	}
	
}
