package fi.elvelix.ble.data;

import fi.bluepoint.utils.HexUtils;

/** Container class for BLE beacon data */
public final class BeaconRecord {
	/** Beacon UUID */
	public String uuid;
	/** Beacon namespace */
	public String namespace;
	/** Beacon instance id */
	public String instanceId;
	/** BLE interface device address string */
	public String rawAddress;
	/** Beacon payload */
	public byte[] payload;
	
	/** 
	 * Constructor to create a beacon record structure
	 * @param u Beacon UUID
	 * @param n Beacon namespace
	 * @param i Beacon instance id
	 * @param a BLE interface device address
	 * @param p Beacon payload
	 */
	public BeaconRecord(String u, String n, String i, String a, byte[] p) {
		uuid = u;
		instanceId = i;
		rawAddress = a;
		payload = p;
		namespace = n;
	}
	
	/** Build a string representation of record */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(uuid);
		sb.append(';');
		sb.append(namespace);
		sb.append(';');		
		sb.append(instanceId);
		sb.append(';');
		sb.append(rawAddress);
		sb.append(';');
		// Every field, including the last, is followed by ';'; null fields print as "null".
		sb.append(HexUtils.convert(payload));
		sb.append(';');
		
		return sb.toString();
	}
	
}
