package fi.elvelix.a11.system.bluetooth.ble.beacon;

/**
 * Class used set advanced Beacon information scan settings
 */
public class BleBeaconScanSettings 
{
	/*
	 * NOTE!
	 * Advertisements are received over the air. To preserve battery life, the Wireless Module has a buffer to hold
	 * these advertisements. If a device is pumping out a lot of advertisements and you have the Wireless Module listening
	 * to other devices as well, you may end up with too many advertisements and the Wireless Module will not be able to send all
	 * the data to the connected terminal fast enough. In these cases, you may choose to disable the  data you do not use.
	 */
	
	/* Used to control what items are passed to connected device */
	public static final int DATA_ITEM_BEACON_ADDRESS = 1;
	/**
	 * Values are single bits so items can be OR-ed together; DATA_ITEM_BEACON_ALL is 1+2+4+8+16 =
	 * 31.
	 */
	public static final int DATA_ITEM_BEACON_NAME = 2;
	public static final int DATA_ITEM_BEACON_RSSI = 4;
	public static final int DATA_ITEM_BEACON_DATA = 8;
	public static final int DATA_ITEM_BEACON_COMPANY_ID = 16;
	public static final int DATA_ITEM_BEACON_ALL = 31;
	
	/**
	 * Whitelists stay null until set, so callers must handle null as well as empty.
	 */
	private BleBeaconWhitelist m_nameWhiteList;
	private BleBeaconWhitelist m_addressWhiteList;
	private BleBeaconWhitelist m_companyIdWhitelist;
	/**
	 * Starting from all bits set means every item is sent unless the caller narrows the mask.
	 */
	private int m_enabledDataItems = DATA_ITEM_BEACON_ALL;	/* Default = all data enabled */
	/**
	 * Zero is the accept-all default; any other value is stored as given without range checks.
	 */
	private int m_minRssiLimit = 0;
	
	/**
	 * Default constructor
	 */
	public BleBeaconScanSettings()
	{
		
	}
	
	/**
	 * This method is used to set scan name white list
	 * NOTE: If white list is empty, all visible beacons names will be accepted
	 * @param nameList - Beacon name list
	 */
	public void setNameWhitelist(BleBeaconWhitelist nameList)
	{
		m_nameWhiteList = nameList;
	}
	
	/**
	 * This method is used to set scan address white list
	 * NOTE: If white list is empty, all visible beacons addresses will be accepted
	 * @param addressList - Beacon address list
	 */
	public void setAddressWhitelist(BleBeaconWhitelist addressList)
	{
		m_addressWhiteList = addressList;
	}
	
	/**
	 * This method is used to set company ID white list
	 * NOTE: If white list is empty, all vendors will be accepted
	 * @param companyIdList - Company ID list
	 */
	public void setCompanyIdWhitelist(BleBeaconWhitelist companyIdList)
	{
		m_companyIdWhitelist = companyIdList;
	}
	
	/**
	 * This method is used to set the minimum RSSI limit<\br> 
	 * Only signals above this limit will be send to a terminal.<\br>
	 * By default there is 0 (accept all)<\br>
	 * From the documentation:<\br>
	 * You cannot set the minimum RSSI on a connection until Measurement Broadcasting has been set with the command Set Data Transmission Settings.
	 * If you do not wish to use Measurement Broadcasting, you can start the BLE Module in Auto MUX Mode to functionally activate Measurement Broadcasting.
	 * @param minRssiLimit
	 */
	public void setMinimumRssiLimit(int minRssiLimit)
	{
		// No validation here; the value is passed on unchanged.
		m_minRssiLimit = minRssiLimit;
	}
	
	/**
	 * This method is used to get minimum RSSI limit minimum value
	 */
	public int getMinimumRssiLimit()
	{
		return m_minRssiLimit;
	}
	
	/**
	 * This method is used to get beacon name white list
	 * @return BleBeaconWhitelist - List of names
	 */
	public BleBeaconWhitelist getNameWhiteList()
	{
		return m_nameWhiteList;
	}
	
	/**
	 * This method is used to get beacon address white list
	 * @return BleBeaconWhitelist -List of addresses
	 */
	public BleBeaconWhitelist getAddressWhiteList()
	{
		return m_addressWhiteList;
	}
	
	/**
	 * This method is used to get beacon company ID white list
	 * @return BleBeaconWhitelist - List of accepted companies
	 */
	public BleBeaconWhitelist getCompanyIdWhiteList()
	{
		return m_companyIdWhitelist;
	}

	/**
	 * This method sets data items to be passed to connected device<\br>
	 * Default is all on<\br>
	 * NOTE:<\br>
	 * Advertisements are received over the air. To preserve battery life, the Wireless Module has a buffer to hold
	 * these advertisements. If a device is pumping out a lot of advertisements and you have the Wireless Module listening
	 * to other devices as well, you may end up with too many advertisements and the Wireless Module will not be able to send all
	 * the data to the connected terminal fast enough. In these cases, you may choose to disable the advertising data you do not use.
	 * @param items - to be passed on. The data packet is much shorter with disabled data.<\br> 
	 */
	public void setEnabledDataItems(int items)
	{
		// The mask is stored as given; bits outside DATA_ITEM_BEACON_ALL are not cleared or
		// rejected.
		m_enabledDataItems = items;
	}
	
	/**
	 * This method returns currently enabled data items
	 */
	public int getEnabledDataItems()
	{
		return m_enabledDataItems;
	}
}
