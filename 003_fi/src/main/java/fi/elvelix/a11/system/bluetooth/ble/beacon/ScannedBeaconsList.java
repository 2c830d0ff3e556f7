package fi.elvelix.a11.system.bluetooth.ble.beacon;

import java.util.Vector;

/**
 * Class used to handle BLE scanned advertisements
 */
public class ScannedBeaconsList 
{
	private Vector m_list = null;
	
	public ScannedBeaconsList()
	{
		// Items are kept in insertion order and duplicates are allowed.
		m_list = new Vector(0,1);
	}
	
	/**
	 * This method is used to get list size.
	 * @return list size
	 */
	public int size()
	{
		return m_list.size();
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
	 * This method is used to get item at index
	 * @param index
	 * @return item at index
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public BeaconListItem elementAt(int index)
	{
		return (BeaconListItem)m_list.elementAt(index);
	}
	
	/**
	 * Method to add items to list
	 * @param listItem - to add 
	 */
	public void addToList(BeaconListItem listItem)
	{
		m_list.addElement(listItem);
	}
	
	/**
	 * Method used to remove all identical items from list characterized by name and peer address
	 * @param listItem - to remove
	 * @return true if removed, false otherwise
	 */
	public boolean removeFromList(BeaconListItem listItem)
	{
		boolean wasRemoved = false;
		
		for (int i = 0; i < m_list.size(); i++)
		{
			// Matching uses name and peer address only, so entries with different RSSI or data are
			// removed too.
			if (listItem.nameAndAddressEqual((BeaconListItem)m_list.elementAt(i)))
			{
				wasRemoved = true;
				// removeElement drops the first equal object, which is the entry at i since
				// earlier matches are already gone.
				m_list.removeElement(m_list.elementAt(i));
				// Stepping back keeps the element that shifted into slot i from being skipped.
				i--; /* list size changes when an item is removed, adjust */
			}
		}
		
		return wasRemoved;
	}
	
	/**
	 * Method used to get list items as string. <\br>
	 * Elements are terminated with a newline <\br>
	 * Items are separated with SEMICOLON within elements
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < m_list.size(); i++)
		{
			// Each item string already ends in ';', so lines look like "name;id;addr;rssi;hex;".
			buffer.append(m_list.elementAt(i).toString());
			buffer.append('\n');
		}
		
		return buffer.toString();
	}
	
	/**
	 * Method used to combine the two given lists
	 * @param list1
	 * @param list2
	 * @return combined list
	 */
	static public ScannedBeaconsList combineLists(ScannedBeaconsList list1, ScannedBeaconsList list2)
	{
		// Items are shared, not copied, and duplicates between the two lists are kept; neither
		// input list is changed.
		ScannedBeaconsList newList = new ScannedBeaconsList();
		
		for (int i = 0; i < list1.size(); i++)
		{
			newList.addToList(list1.elementAt(i));
		}
		
		for (int i = 0; i < list2.size(); i++)
		{
			newList.addToList(list2.elementAt(i));
		}
		
		return newList;
	}
}
