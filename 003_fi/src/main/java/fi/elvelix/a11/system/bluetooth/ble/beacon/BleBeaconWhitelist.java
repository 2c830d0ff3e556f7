package fi.elvelix.a11.system.bluetooth.ble.beacon;

import java.util.Vector;

/**
 * Class used to handle BLE scan whitelists
 */
public class BleBeaconWhitelist 
{
	/**
	 * The limit is checked on add only; the exception message repeats the number, so keep both in
	 * step.
	 */
	static public final int MAX_ITEMS_IN_LIST = 32;
	
	private Vector m_list = null;
	
	public BleBeaconWhitelist()
	{
		// Starts empty and grows one slot at a time, matching the small list size.
		m_list = new Vector(0,1);
	}
	
	/**
	 * This method <b>only</b> check if list is empty.<br>
	 * @return true = list is empty<\br>, false = has items
	 */
	public boolean isEmpty()
	{
		return m_list.isEmpty();
	}
	
	/**
	 * This method is used to add items into whitelist
	 * @param listItem
	 * @throw BleBeaconWhitelistException
	 */
	public void addToWhitelist(String listItem) throws BleBeaconWhitelistException
	{
		// Duplicates are not checked, so the same string can take several of the 32 slots.
		if (m_list.size() < MAX_ITEMS_IN_LIST)
		{
			m_list.addElement(listItem);
		}
		else
		{
			throw new BleBeaconWhitelistException("Whitelist is full (32 items)");
		}
	}
	
	/**
	 * With this method items can be removed from whitelist
	 * @param listItem
	 */
	public void removeFromWhitelist(String listItem)
	{
		// Removes only the first matching element; repeated entries need repeated calls.
		m_list.removeElement(listItem);
	}
	
	/**
	 * This method is used to get list size.
	 * @return list size
	 */
	public int size()
	{
		return m_list.size();
	}
	
	public String toString()
	{
		// An empty list gives an empty string rather than a lone separator.
		if (m_list.isEmpty())
		{
			return "";
		}
		else
		{
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < m_list.size(); i++)
			{
				buffer.append((String)m_list.elementAt(i));
				buffer.append(',');
			}
			
			// Drops the trailing comma added after the last item, e.g. "a,b," becomes "a,b".
			buffer.delete(buffer.length() - 1, buffer.length());
			
			return buffer.toString();
		}
	}

	/**
	 * This method is used to get item at index
	 * @param index
	 * @return item at index
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public String elementAt(int index) throws ArrayIndexOutOfBoundsException
	{
		return (String)m_list.elementAt(index);
	}
	
	/**
	 * With this method existence can be checked
	 * @param item - to check
	 * @return true if found, false otherwise
	 */
	public boolean contains(String item)
	{
		return m_list.contains(item);
	}
}
