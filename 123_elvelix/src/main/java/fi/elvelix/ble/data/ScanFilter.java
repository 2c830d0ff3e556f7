package fi.elvelix.ble.data;

/** Container class for BLE scan filter properties */
public final class ScanFilter {
	
	/** Unused */
	private int mode = 0;
	
	/** RSSI threshold */
	public int threshold = 31;

	/** Name matching filter string list */
	public StringList nameFilter;
	
	/** Address matching filter string list */
	public StringList addressFilter;
	
	/** Manufacturer data matching filter string list */
	public StringList manufacturerFilter;
	
}
