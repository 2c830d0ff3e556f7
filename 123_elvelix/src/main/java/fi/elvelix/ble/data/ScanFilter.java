package fi.elvelix.ble.data;

/** Container class for BLE scan filter properties */
public final class ScanFilter {
	
	/** Unused */
	private int mode = 0;
	
	/** Beacon data items to read, as bits: 8 raw data, 2 name, 0x10 manufacturer data */
	public int enabledDataItems = 31;

	/** Name matching filter string list */
	public StringList nameFilter;
	
	/** Address matching filter string list */
	public StringList addressFilter;
	
	/** Manufacturer data matching filter string list */
	public StringList manufacturerFilter;
	
}
