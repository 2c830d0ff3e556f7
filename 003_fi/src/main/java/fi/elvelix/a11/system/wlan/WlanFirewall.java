/*
 * Keeps a list of allowed destination IP address strings, added and removed by exact string match;
 * isAllowed() grants any listed address, or every address while the list is empty.
 */
package fi.elvelix.a11.system.wlan;

import java.util.Vector;

/**
 * Connection restriction manager. Contains the list of the allowed destination IP addresses.  
 */
class WlanFirewall 
{
	private Vector m_allowedDestinationIpAddresses = new Vector();
	private Vector m_allowedDomainNames = new Vector();
	
	void addAllowedAddress(String ipAddress)
	{
		m_allowedDestinationIpAddresses.addElement(ipAddress);
	}
	
	/**
	 * Only the first equal entry is removed, so an address added twice stays allowed until it is
	 * removed again.
	 */
	void removeAllowedAddress(String ipAddress)
	{
		for(int i=0; i < m_allowedDestinationIpAddresses.size(); i++)
		{
			if(ipAddress.equals(m_allowedDestinationIpAddresses.elementAt(i)))
			{
				m_allowedDestinationIpAddresses.removeElementAt(i);
				break;
			}
		}
	}
	
	void removeAllAllowedAddresses()
	{
		m_allowedDestinationIpAddresses.removeAllElements();
	}
	
	boolean isAllowed(String ipAddress)
	{
		if(m_allowedDestinationIpAddresses.size() == 0)
			return true; //When list is empty all destinations are allowed
		
		for(int i=0; i < m_allowedDestinationIpAddresses.size(); i++)
		{
			if(ipAddress.equals(m_allowedDestinationIpAddresses.elementAt(i)))
				return true;
		}
		
		return false;
	}
}
