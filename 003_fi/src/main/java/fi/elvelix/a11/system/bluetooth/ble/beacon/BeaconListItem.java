package fi.elvelix.a11.system.bluetooth.ble.beacon;

import fi.bluepoint.utils.HexUtils;

/**
 * Class used to pass device information
 */
public class BeaconListItem 
{

	/**
	 * Fields are set once in the constructor and never changed; there are no setters.
	 */
	private String m_beaconName;
	private String m_beaconCompanyId;
	private String m_beaconPeerAddress;
	private String m_beaconRssi;
	private byte[] m_beaconAdvData;
	
	/**
	 * Constructor 
	 * @param beaconName - Visible beacon name (device name)
	 * @param beaconCompanyId - Company ID (advertising data)
	 * @param beaconPeerAddress - Peer device address (MAC address)
	 * @param beaconRssi - Received signal strength indicator value (ASCII string)
	 * @param beaconAdvData - Remaining advertising data (if available)
	 */
	public BeaconListItem(String beaconName, String beaconCompanyId, String beaconPeerAddress, String beaconRssi, byte[] beaconAdvData)
	{
		m_beaconName = beaconName;
		m_beaconPeerAddress = beaconPeerAddress;
		m_beaconRssi = beaconRssi;
		// The array is stored by reference, so later changes by the caller show through
		// getBeaconAdvertisementData and toString.
		m_beaconAdvData = beaconAdvData;
		m_beaconCompanyId = beaconCompanyId;
	}

	/**
	 * Method used to check if given item matched with this one
	 * Items are equal if they have same name and peer address
	 * @param listItem - Item to compare with
	 * @return true if same, false otherwise
	 */
	public boolean nameAndAddressEqual(BeaconListItem listItem)
	{
		// Throws NullPointerException if either peer address or the given item's name is null;
		// company ID, RSSI and advertising data are ignored.
		if (listItem.getBeaconPeerAddress().equals(getBeaconPeerAddress()) &&
				listItem.getBeaconName().equals(getBeaconName()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Method used to check if given item advertisement data matched with this one
	 * @param listItem - Item to compare with
	 * @return true if same, false otherwise
	 */
	public boolean beaconDataEquals(BeaconListItem listItem)
	{
		// Compares the hex text of both arrays, so equal content in different array objects counts
		// as equal.
		if (HexUtils.convert(listItem.getBeaconAdvertisementData()).equals(HexUtils.convert(this.getBeaconAdvertisementData())))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 
	 * These methods are used get different list item values
	 */
	public String getBeaconName()
	{
		return m_beaconName;
	}

	public String getBeaconCompanyId()
	{
		return m_beaconCompanyId;
	}

	public String getBeaconPeerAddress()
	{
		return m_beaconPeerAddress;
	}
		
	public String getBeaconRssi()
	{
		return m_beaconRssi;
	}
	
	public byte[] getBeaconAdvertisementData()
	{
		// Returns the stored array itself, not a copy.
		return m_beaconAdvData;
	}
	
	/**
	 * Method used to get list item data as a string<\br>
	 * Separator is a semicolon ';'
	 */
	public String toString()
	{
		// Produces five fields in fixed order, each followed by ';', so the string ends with a
		// trailing separator; a null field appends "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(m_beaconName);
		buffer.append(';');
		buffer.append(m_beaconCompanyId);
		buffer.append(';');
		buffer.append(m_beaconPeerAddress);
		buffer.append(';');
		buffer.append(m_beaconRssi);
		buffer.append(';');
		buffer.append(HexUtils.convert(m_beaconAdvData));
		buffer.append(';');
		
		return buffer.toString();
	}
	
}
